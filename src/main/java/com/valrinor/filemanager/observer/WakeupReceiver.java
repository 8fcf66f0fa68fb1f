/*
 * Logs a wake-up line and forwards each broadcast it receives to ObserverService.startService,
 * which does nothing on Android O and later.
 */
package com.valrinor.filemanager.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import debug.log.AppLogger;

public class WakeupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.log("Wake up device");
        ObserverService.startService(context);
    }
}
