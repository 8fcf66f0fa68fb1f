/*
 * Drives the settings screen. It shows the app version, and a rights line with two clickable spans
 * that open the privacy and terms pages in a browser. It holds a notification toggle and a
 * temperature-unit toggle, and both push changes to NotificationUiService. Other rows create
 * home-screen shortcuts, open whitelist screens, or move to further settings activities. Whitelist
 * counts come back through onActivityResult under two request codes, and the temperature unit is
 * kept in isTempUnitC, loaded in onCreate before initView reads it.
 */
package com.pririvo.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.WhiteListGuideActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.boost.BoostWhiteLIstActivity;
import com.pririvo.mvp.ui.hiboard.whitelist.clean.CleanWhiteListActivity;
import com.pririvo.mvp.ui.notification.NotificationUiService;
import com.common.lib.statistical.privacy.PrivacyManager;
import com.valrinor.filemanager.R;
import com.notification.EzNotification;
import common.support.logging.util.LogMessageBuilder;
import debug.log.AppLogger;

/**
 * Implements PrivacyManager.IPrivacyDialogListener with empty callbacks.
 */
public class SettingActivity extends BaseActivity implements PrivacyManager.IPrivacyDialogListener {

    public TextView tvVersionName, tvPrivacy;
    public ImageView mTempUnitImg;
    public TextView mBoostWhitelistCountTv,mCleanWhiteListCountTv;
    public int boostWhiteListSize = 0;
    public int cleanWhiteListSize = 0;
    /**
     * In-memory copy of the temperature-unit preference. The click handler flips it, redraws the
     * icon and then saves it.
     */
    public boolean isTempUnitC;
    public View setting_charging_improver_layout;
    public View setting_notification_reminder_layout;
    /**
     * Request codes matched in onActivityResult to decide which whitelist count label to update.
     */
    public static final int SETTING_REQUEST_CODE_CLEAN_WHITELIST = 1001;
    public static final int SETTING_REQUEST_CODE_BOOST_WHITELIST = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TrackEvent.sendSensitivityEvent(this, "setting_pv");
        // Read before initView, because initView calls updateTempUnit, which reads this field.
        isTempUnitC = Preferences.isTempUnitC(this);
        initView();
        loadWhiteLitData();
    }

    private void initView() {
        tvVersionName = findViewById(R.id.tv_version_name);
        tvVersionName.setText(getString(R.string.app_version)+" "+"4.2");
        tvPrivacy = findViewById(R.id.tv_about_version);
        tvPrivacy.setText(createRightsText());
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textView = findViewById(R.id.toolbar_title);
        textView.setText(R.string.title_setting);


        mBoostWhitelistCountTv = findViewById(R.id.tv_ramboost_whitelist_count);
        mCleanWhiteListCountTv = findViewById(R.id.tv_clean_whitelist_des);
        setting_charging_improver_layout = findViewById(R.id.setting_charging_improver_layout);
        setting_notification_reminder_layout = findViewById(R.id.setting_notification_reminder_layout);
        mTempUnitImg = findViewById(R.id.img_temp_unit);
        setting_charging_improver_layout.setOnClickListener(v -> openChargingImproverActivity());
        setting_notification_reminder_layout.setOnClickListener(v -> openNotificationSettingActivity());
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger the start or stop logic.
        SwitchCompat setting_notification_toggle = findViewById(R.id.switchcompat_setting_notification_toggle);
        boolean isOpenNotification = Preferences.getNotificationToggle(this);
        if(isOpenNotification){
            setting_notification_toggle.setChecked(true);
        }else {
            setting_notification_toggle.setChecked(false);
        }
        // On: saves the preference and starts the notification service with "show". Off: saves it,
        // cancels notification 9528 and stops the service, which holds it while in the foreground.
        setting_notification_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Preferences.setNotificationToggle(SettingActivity.this, true);
                    NotificationUiService.start(SettingActivity.this, "show");
                } else {
                    Preferences.setNotificationToggle(SettingActivity.this, false);
                    EzNotification.cancel(SettingActivity.this, 9528);
                    stopService(new Intent(SettingActivity.this, NotificationUiService.class));
                }
            }
        });

        updateTempUnit();
        // Flips the unit first so updateTempUnit draws the new state, then saves it and asks the
        // notification service to "update".
        mTempUnitImg.setOnClickListener(v -> {
            isTempUnitC = !isTempUnitC;
            updateTempUnit();
            Preferences.setTempUnitIsC(this, isTempUnitC);
            NotificationUiService.start(this, "update");
        });

        SwitchCompat mVirusupdateIv = findViewById(R.id.switchcompat_setting_update_virus);
        mVirusupdateIv.setChecked(true);

        View mCleanOneTap = findViewById(R.id.setting_one_tap_clean);
        mCleanOneTap.setOnClickListener(v -> addCleanShortCut());
        View mBoostOneTap = findViewById(R.id.setting_one_tap_boost);
        mBoostOneTap.setOnClickListener(v -> addBoosteShortCut());
        View mInstructionsLl = findViewById(R.id.setting_user_manual);
        mInstructionsLl.setOnClickListener(view -> {
        });
        View mCleanWhiteList = findViewById(R.id.setting_clean_whitelist);
        // The whitelist screen starts first and the guide second, so when Preferences asks for the
        // guide it appears above the list.
        mCleanWhiteList.setOnClickListener(v -> {
          CleanWhiteListActivity.launch(this);
          if (Preferences.needShowWhiteListGuide(getApplicationContext())) {
            WhiteListGuideActivity.launch(this);
          }
        });

        View mBoostWhiteList = findViewById(R.id.setting_boost_whitelist);
        mBoostWhiteList.setOnClickListener(v -> BoostWhiteLIstActivity.launch(this));
    }
    private void openChargingImproverActivity() {
        Intent intent = new Intent(this, ChargingImproverSettingActivity.class);
        startActivity(intent);
    }
    private void openNotificationSettingActivity() {
        Intent intent = new Intent(this, NotificationSettingActivity.class);
        startActivity(intent);
    }

    /**
     * One icon in its selected or unselected form shows whether Celsius is active.
     */
    private void updateTempUnit() {
        if (isTempUnitC) {
            mTempUnitImg.setImageResource(R.mipmap.ic_temp_unit_c_selected);
        } else {
            mTempUnitImg.setImageResource(R.mipmap.ic_temp_unit_c_unselected);
        }
    }

    /**
     * Builds a launcher-category ACTION_VIEW intent for CleanActivity tagged "shortcut" and hands
     * it to CleanToolUtils.addShortIcon, after setting updateShowCleanIconTips to true.
     */
    private void addCleanShortCut() {
        Preferences.updateShowCleanIconTips(this, true);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, CleanActivity.class);
        intent.putExtra("come_from", "shortcut");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        CleanToolUtils.addShortIcon(this, getString(R.string.one_tap_clean), R.drawable.ic_launcher_clean_a, intent);
    }

    /**
     * Handles only results with data and RESULT_OK. The "count" extra, or 0 if absent, goes into
     * the label chosen by the request code, and other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            Log.d("SettingActivity","onActivityResult: ");
            int size = data.getIntExtra("count", 0);
            if (requestCode == SETTING_REQUEST_CODE_CLEAN_WHITELIST) {
                mCleanWhiteListCountTv.setText(String.valueOf(size));
            } else if (requestCode == SETTING_REQUEST_CODE_BOOST_WHITELIST) {
                mBoostWhitelistCountTv.setText(String.valueOf(size));
            }
        }
    }

    /**
     * Uses the same FROM "phone_boost" and needscan extras as the boost reminder, so the shortcut
     * opens the boost feature directly with a "shortcut" tag.
     */
    private void addBoosteShortCut() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, HiboardUnifiedActivity.class);
        intent.putExtra("FROM", "phone_boost");
        intent.putExtra("needscan", true);
        intent.putExtra("come_from", "shortcut");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        CleanToolUtils.addShortIcon(this, getString(R.string.one_tap_boost), R.drawable.ic_launcher_boost_a, intent);
    }

    /**
     * Joins the four rights strings and turns the second and fourth into underlined blue links.
     * The spans are found with indexOf, which returns the first match. If rights2 or rights4 also
     * appears earlier in the text, the link lands on that earlier copy.
     */
    private SpannableStringBuilder createRightsText() {
        String rights1 = getString(R.string.about_rights_1);
        String rights2 = getString(R.string.about_rights_2);
        String rights3 = getString(R.string.about_rights_3);
        String rights4 = getString(R.string.about_rights_4);
        String rights = LogMessageBuilder.concat(LogMessageBuilder.concat(rights1, " ", rights2, " ", rights3), " ", rights4);

        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(rights);
        // For example, if the parts are "A", "BB", "C" and "DD" joined with spaces into "A BB C
        // DD", the privacy span covers 2 to 4 and the terms span covers 7 to 9.
        int startIndex = rights.indexOf(rights2);
        int endIndex = rights.indexOf(rights4);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.about_text_color_blue));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                onPrivacyClick(widget);
            }
        };

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.about_text_color_blue));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                onTermsClick(widget);
            }
        };


        spannableStringBuilder.setSpan(privacySpan, startIndex, startIndex + rights2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(termsSpan, endIndex, endIndex + rights4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Opens the privacy page with ACTION_VIEW. Any failure, such as having no app to handle the
     * link, is logged instead of being thrown.
     */
    public void onPrivacyClick(View widget) {
        try {
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://privacy.example/policy"));
            startActivity(privacyIntent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same pattern as onPrivacyClick, for the terms page.
     */
    public void onTermsClick(View widget) {
        try {
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://privacy.example/terms"));
            startActivity(privacyIntent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadWhiteLitData() {
    }

    /**
     * Empty callbacks required by IPrivacyDialogListener; this screen takes no action on privacy
     * dialog events.
     */
    @Override
    public void onShow(){}
    @Override
    public void onDismissed(int position,int posintFromSprite){
    }
}
