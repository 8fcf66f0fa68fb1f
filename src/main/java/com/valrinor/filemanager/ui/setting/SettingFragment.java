/*
 * Shows a settings screen whose two switches mirror flags kept by SettingHelper and whose four
 * rows open rating, more-apps, sharing and feedback actions. onCreateView inflates the layout,
 * binds the views through ButterKnife, loads the switch states, and then attaches listeners that
 * write any change back. onDestroyView releases the bindings.
 */
package com.valrinor.filemanager.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.base.AppComunicateUtils;
import com.valrinor.filemanager.utils.Communicate;
import com.valrinor.filemanager.utils.SettingHelper;

public class SettingFragment extends Fragment {
    public SwitchCompat swPlaySoundSetting;
    public FrameLayout frPlaySoundSetting;
    public SwitchCompat swVibrateSetting;
    public FrameLayout frVibrateSetting;
    public FrameLayout frRateApp;
    public FrameLayout frMoreApp;
    public FrameLayout frShareApp;
    public FrameLayout frFeedback;
    public TextView tvVersionName;

    public Unbinder unbinder;
    public Context mContext;
    public View view;

    private void initView() {
        // The sound switch takes its state from SettingHelper.showNotifyFile, and the vibrate
        // switch below takes its state from showHiddenFile. The listeners in setActionForViews
        // write back to these same two flags.
        swPlaySoundSetting.setChecked(SettingHelper.showNotifyFile(mContext));
        swVibrateSetting.setChecked(SettingHelper.showHiddenFile(mContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        // ButterKnife.bind runs SettingFragment_ViewBinding, which fills the view fields and wires
        // the four clickable rows to onViewClicked. The fields stay null until this call returns,
        // so it must come before initView.
        unbinder = ButterKnife.bind(this, view);
        mContext = getContext();
        // initView runs before setActionForViews, so setting the initial checked states does not
        // fire the listeners and rewrite the stored values.
        initView();
        setActionForViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound view field, so nothing here may touch those fields again
        // until onCreateView runs.
        unbinder.unbind();
    }

    public void onViewClicked(View view) {
        // An id other than the four rows matches no case, and nothing happens.
        switch (view.getId()) {
            case R.id.fr_rate_app:
                Communicate.rateApps(mContext);
                break;
            case R.id.fr_more_app:
                Communicate.moreApps(getActivity());
                break;
            case R.id.fr_share_app:
                AppComunicateUtils.shareApps(getActivity());
                break;
            case R.id.fr_feedback:
                AppComunicateUtils.feedbackEmail(getActivity());
                break;
        }
    }

    public void setActionForViews() {
        tvVersionName.setText(mContext.getString(R.string.app_version) + " 4.2");

        swPlaySoundSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingHelper.setNotifyFile(mContext, isChecked);
            }
        });
        swVibrateSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingHelper.setHiddenFile(mContext, isChecked);
            }
        });

    }
}
