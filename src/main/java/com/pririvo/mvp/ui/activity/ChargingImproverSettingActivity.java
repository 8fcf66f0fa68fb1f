/*
 * Settings screen with one switch for the charging improver. The switch starts at the value stored
 * in Preferences, and each toggle writes the new value back. A page-view event is sent on create.
 * On destroy, an event carrying the stored switch value is sent.
 */
package com.pririvo.mvp.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.constant.TrackEvent;
import com.valrinor.filemanager.R;

public class ChargingImproverSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_charging_improver);
        TrackEvent.sendSensitivityEvent(this, "setting_chargingimprover_pv");

        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.charging_improver);
        SwitchCompat switchCharging = findViewById(R.id.switch_charging_improver);
        boolean sw = Preferences.getChargingImproverSwitch(ChargingImproverSettingActivity.this);
        // The state is set before the listener is attached, so showing the stored value does not
        // write it back to Preferences.
        if(sw){
            switchCharging.setChecked(true);
        }else{
            switchCharging.setChecked(false);
        }
        switchCharging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    Preferences.setChargingImproverSwitch(ChargingImproverSettingActivity.this, true);

                } else {
                    Preferences.setChargingImproverSwitch(ChargingImproverSettingActivity.this, false);
                }

            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        TrackEvent.sendSensitivityEvent(this, "setting_chargingimprover_ondestroy",
                "switch", String.valueOf(Preferences.getChargingImproverSwitch(this)));
    }
}
