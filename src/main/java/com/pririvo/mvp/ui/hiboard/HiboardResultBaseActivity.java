/*
 * Base for the result screens. Each creation records use of Features.FUNCTION_HIBOARD_MODEL, and
 * the class supplies the launch-extra key and referrer values.
 */
package com.pririvo.mvp.ui.hiboard;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pririvo.mvp.ui.hiboard.usestate.Features;

/**
 * Base activity for hiboard result page.
 */

public class HiboardResultBaseActivity extends AppCompatActivity {
    public static final String KEY_START_FROM = "FROM";
    public static final String FROM_NOTIFICATION = "s_noti_click";
    public static final String FROM_HIBOARD = "hiboard_click";
    public static final String FROM_ONE_KEY_BOOST_CLICK = "one_key_boost_click";

    public Context mContext;

    public HiboardResultBaseActivity() {
        // Set to this in the constructor, so subclasses can use it before and during onCreate.
        mContext = this;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated activity records another use.
        Features.FUNCTION_HIBOARD_MODEL.onUsed(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
