/*
 * Shows a centered guide popup for the charging improver. The close button only finishes it. The
 * OK button opens ChargingImproverActivity and finishes the guide. It then tracks the open event,
 * turns the charging improver switch on and records that the guide should no longer be shown. A
 * show event is tracked on creation.
 */
package com.pririvo.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.constant.TrackEvent;
import com.valrinor.filemanager.R;

public class ChargingImproverGuideActivity extends MobBaseActivity {
    public View charging_improver_guide_ok;
    public View charging_improver_guide_close;
    public Context mContext;

    /**
     * 样式
     */
    private void initStyle() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        // Touches outside the popup go to the windows behind it instead of being held by this
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_charging_improver_guide);
        initStyle();
        charging_improver_guide_close = findViewById(R.id.charging_improver_guide_close);
        charging_improver_guide_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargingImproverGuideActivity.this.finish();
            }
        });

        charging_improver_guide_ok = findViewById(R.id.charging_improver_guide_ok);
        charging_improver_guide_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is this activity, set in onCreate. The launch happens before the guide
                // finishes, and the two preferences are written after both calls.
                openChargingImproverActivity( mContext);
                ChargingImproverGuideActivity.this.finish();
                TrackEvent.sendSensitivityEvent(mContext, "batteryoptimize_intro_open");
                Preferences.setChargingImproverSwitch(mContext, true);
                Preferences.setChargeImproveGuideShouldShow(mContext, false);
            }
        });

        TrackEvent.sendSensitivityEvent(this, "batteryoptimize_intro_show");
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press returns false without reaching the superclass, so the superclass's back
        // handling is skipped. Every other key goes through it.
        return keyCode == KeyEvent.KEYCODE_BACK ? false: super.onKeyDown(keyCode, event);
    }

    public void openChargingImproverActivity(Context ss){
        Intent intent = new Intent(ss, ChargingImproverActivity.class);
        // The new-task flag lets the passed context start the activity even when it is not an
        // activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ss.startActivity(intent);
    }


}
