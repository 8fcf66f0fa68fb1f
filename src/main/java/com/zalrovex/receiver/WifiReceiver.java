/*
 * Relays each broadcast it receives to ServiceWifiChange.
 */
package com.zalrovex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrovex.service.ServiceWifiChange;

public class WifiReceiver extends BroadcastReceiver {

    /**
     * Forwards Wi-Fi change broadcasts to ServiceWifiChange.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the action and extras, including the network-info extra that
        // ServiceWifiChange reads.
        Intent i = new Intent(intent);
        i.setClass(context, ServiceWifiChange.class);
        context.startService(i);
    }
}
