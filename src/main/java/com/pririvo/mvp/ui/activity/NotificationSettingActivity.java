/*
 * Shows five notification switches (boost, clean, CPU, battery, security) and keeps each one in
 * step with its own Preferences flag. onCreate copies each stored flag into its switch and only
 * then attaches the shared listener. onCheckedChanged writes a changed state back to the flag that
 * matches the switch's view id.
 */
package com.pririvo.mvp.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pririvo.app.preferences.Preferences;
import com.valrinor.filemanager.R;

public class NotificationSettingActivity extends BaseActivity implements CompoundButton
        .OnCheckedChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);
        TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        titleTv.setText(R.string.notification_setting_title);

        // Each lookup assumes the layout holds a SwitchCompat with this id; a missing id gives
        // null, and the setChecked below would then throw.
        SwitchCompat swBoostNotification = (SwitchCompat)
                findViewById(R.id.switchcompat_setting_notificaiton_boost); //加速按钮

        SwitchCompat swCleanNotification = (SwitchCompat)
                findViewById(R.id.switchcompat_setting_notificaiton_clean); //清理按钮

        SwitchCompat swCpuNotification = (SwitchCompat)
                findViewById(R.id.switchcompat_setting_notificaiton_cpu); //冷却按钮

        SwitchCompat swBatteryNotification = (SwitchCompat)
                findViewById(R.id.switchcompat_setting_notificaiton_battery); //省电按钮


        SwitchCompat swSecurityNotification = (SwitchCompat)
                findViewById(R.id.switchcompat_setting_notificaiton_security); //安全按钮


        // The switches are set before the listeners are attached at the end of onCreate, so this
        // initial setChecked does not write the same values back to Preferences.
        if (Preferences.getBoostSwitch(this)) {
            swBoostNotification.setChecked(true);
        } else {
            swBoostNotification.setChecked(false);
        }
        if (Preferences.getCleanSwitch(this)) {
            swCleanNotification.setChecked(true);
        } else {
            swCleanNotification.setChecked(false);
        }

        if (Preferences.getCpuSwitch(this)) {
            swCpuNotification.setChecked(true);
        } else {
            swCpuNotification.setChecked(false);
        }

        if (Preferences.getBatterySwitch(this)) {
            swBatteryNotification.setChecked(true);
        } else {
            swBatteryNotification.setChecked(false);
        }

        if (Preferences.getSecuritySwitch(this)) {
            swSecurityNotification.setChecked(true);
        } else {
            swSecurityNotification.setChecked(false);
        }
        // A single listener serves all five switches, and onCheckedChanged tells them apart by
        // view id.
        swBoostNotification.setOnCheckedChangeListener(this);
        swCleanNotification.setOnCheckedChangeListener(this);
        swCpuNotification.setOnCheckedChangeListener(this);
        swBatteryNotification.setOnCheckedChangeListener(this);
        swSecurityNotification.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch stores isChecked unchanged: turning the clean switch on saves true and
        // turning it off saves false. A view id that matches none of the five is ignored, so a new
        // switch needs both its own branch and a listener.
        int switchId = buttonView.getId();
        if (switchId == R.id.switchcompat_setting_notificaiton_boost) {
            if (isChecked) {
                Preferences.setBoostSwitch(NotificationSettingActivity.this, true);
            } else {
                Preferences.setBoostSwitch(NotificationSettingActivity.this, false);
            }
        } else if (switchId == R.id.switchcompat_setting_notificaiton_battery) {
            if (isChecked) {
                Preferences.setBatterySwitch(NotificationSettingActivity.this, true);
            } else {
                Preferences.setBatterySwitch(NotificationSettingActivity.this, false);
            }
        } else if (switchId == R.id.switchcompat_setting_notificaiton_cpu) {
            if (isChecked) {
                Preferences.setCpuSwitch(NotificationSettingActivity.this, true);
            } else {
                Preferences.setCpuSwitch(NotificationSettingActivity.this, false);
            }
        } else if (switchId == R.id.switchcompat_setting_notificaiton_clean) {
            if (isChecked) {
                Preferences.setCleanSwitch(NotificationSettingActivity.this, true);
            } else {
                Preferences.setCleanSwitch(NotificationSettingActivity.this, false);
            }
        } else if (switchId == R.id.switchcompat_setting_notificaiton_security) {
            if (isChecked) {
                Preferences.setSecuritySwitch(NotificationSettingActivity.this, true);
            } else {
                Preferences.setSecuritySwitch(NotificationSettingActivity.this, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
