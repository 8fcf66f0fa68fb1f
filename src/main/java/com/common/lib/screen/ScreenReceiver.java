package com.common.lib.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Screen-off and unlock broadcasts, registered at run time (the system does not deliver them to
 * manifest receivers), handed to ScreenStatusManager.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public static boolean sInit = false;

    public static synchronized void init(Context context) {
        if (sInit || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(new ScreenReceiver(), filter);
        sInit = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            ScreenStatusManager.getInstance().execute(intent);
        }
    }
}
