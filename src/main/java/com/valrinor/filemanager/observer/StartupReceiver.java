/*
 * Forwards each broadcast it receives to ObserverService.startService, which starts observing only
 * below Android O.
 */
package com.valrinor.filemanager.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ObserverService.startService(context);
    }
}
