/*
 * Handles the install-referrer broadcast. It first makes sure GlobalConfig has a context and
 * AppUseInfo is initialised, then passes any non-empty referrer extra to
 * AppUseInfo.notifyReferrer.
 */
package com.common.lib.appusage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.lib.config.GlobalConfig;

/**
 * referrer监听
 *
 */

public class ReferrerReceiver extends BroadcastReceiver {
    public static final String REFERRER_RECEIVER = "com.android.vending.INSTALL_REFERRER";
    @Override
    public void onReceive(Context context, Intent intent) {
        // GlobalConfig.init keeps only the first context it gets, so this fills it in only when
        // nothing set it earlier.
        if (GlobalConfig.getInstance().getGlobalContext() == null) {
            GlobalConfig.getInstance().init(context.getApplicationContext());
        }
        // Runs before the intent checks, so AppUseInfo is initialised even when the broadcast is
        // ignored.
        AppUseInfo.getInstance().init();
        if(intent == null) {
            return;
        }
        if (TextUtils.equals(intent.getAction(), REFERRER_RECEIVER)) {
            String referrer = intent.getStringExtra("referrer");
            // A missing or empty referrer extra is dropped without notifying.
            if(TextUtils.isEmpty(referrer)) {
                return;
            }
            AppUseInfo.getInstance().notifyReferrer(referrer);
        }
    }
}
