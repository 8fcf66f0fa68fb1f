package com.pririvo.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.valrinor.filemanager.R;

/**
 * Popup shown when a charger is connected: the battery level, then improve (battery saver scan),
 * later, or the charging improver settings, the same choices as the charging notification.
 */
public class ChargingImproverActivity extends MobBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_charging_improver);
        ((TextView) findViewById(R.id.charging_improver_level)).setText(CleanToolUtils.getBattery(this) + "%");
        findViewById(R.id.charging_improver_improver).setOnClickListener(v -> {
            HiboardUnifiedActivity.launch(this, "battery_saver", true, "pop_from_charge", System.currentTimeMillis());
            finish();
        });
        findViewById(R.id.charging_improver_later).setOnClickListener(v -> finish());
        findViewById(R.id.charging_improver_setting).setOnClickListener(v -> {
            startActivity(new Intent(this, ChargingImproverSettingActivity.class));
            finish();
        });
    }
}
