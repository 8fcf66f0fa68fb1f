/*
 * Builds a preference-based settings screen from R.xml.preference and routes clicks on its
 * more-apps, report-problem and share rows to the Communicate and AppComunicateUtils helpers.
 * onCreate wires the listeners, drops the promotion entry when no network is available, and keeps
 * a reference to the recovery e-mail preference. Each time the screen resumes, onResume adds or
 * removes that preference according to the stored password flag and fills its summary with the
 * saved address.
 */
package com.valrinor.filemanager.ui.setting;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.network.ApiHelper;
import com.valrinor.filemanager.ui.base.AppComunicateUtils;
import com.valrinor.filemanager.utils.Communicate;
import com.valrinor.filemanager.utils.Utils;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    public ApiHelper mApiHelper;
    /**
     * These keys are passed to findPreference and also serve as the case labels in
     * onPreferenceClick.
     */
    public static final String rate_5_stars = "rate_5_stars";
    public static final String more_apps = "more_apps";
    public static final String report_problem = "report_problem";
    public static final String share_app = "share_app";
    public static final String recovery_email = "recovery_email";
    public static final String promotion_ads = "promotion_ads";
    public Preference emailPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        findPreference(more_apps).setOnPreferenceClickListener(this);
        findPreference(rate_5_stars).setOnPreferenceClickListener(this);
        findPreference(report_problem).setOnPreferenceClickListener(this);
        findPreference(share_app).setOnPreferenceClickListener(this);

        // The promotion entry is removed only here, so it stays gone for this fragment's lifetime
        // even if the network comes back later.
        if (!Utils.isNetworkConnect(getActivity())) {
            PreferenceCategory otherSetting = (PreferenceCategory) findPreference("other_setting");
            otherSetting.removePreference(findPreference(promotion_ads));
        }
        // The reference is kept because onResume may remove the preference from its category.
        // After that, findPreference no longer returns it, but this same object can be added back.
        emailPreference = findPreference(recovery_email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);
        ret.setBackgroundColor(getResources().getColor(android.R.color.white));
        return ret;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case rate_5_stars:
                break;
            case more_apps:
                Communicate.moreApps(getActivity());
                break;
            case report_problem:
                AppComunicateUtils.feedbackEmail(getActivity());
                break;
            case share_app:
                AppComunicateUtils.shareApps(getActivity());
                break;
            case promotion_ads:
                break;
        }
        // Returning true reports every click as handled, including clicks on keys that have no
        // action here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isEnablePass = CommonUtils.AppUtils.get(getActivity(), "ENABLE_PASSWORD", Boolean.valueOf(false));
        String email = CommonUtils.AppUtils.get(getActivity(), "EMAIL_RESTORE", "");
        PreferenceCategory generalSetting = (PreferenceCategory) findPreference("general_setting");
        // The recovery e-mail entry is only shown while a password is enabled
        if (!isEnablePass) {
            generalSetting.removePreference(emailPreference);
        } else {
            // The null check stops the preference from being added a second time when it is still
            // in the category from onCreate or an earlier resume.
            if (findPreference(recovery_email) == null)
                generalSetting.addPreference(emailPreference);
            emailPreference.setOnPreferenceClickListener(this);
            // An empty stored address clears the summary. For example, an EMAIL_RESTORE of ""
            // leaves no summary line, while a saved address is shown under the entry.
            if (email.isEmpty()) {
                emailPreference.setSummary(null);
            } else
                emailPreference.setSummary(email);
        }
    }

}
