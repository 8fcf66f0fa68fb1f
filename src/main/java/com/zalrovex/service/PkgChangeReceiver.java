package com.zalrovex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * ServiceBk's watch on package changes: each added, removed or fully removed package goes to the
 * service's real-time scan task.
 */
public class PkgChangeReceiver extends BroadcastReceiver {
    public ServiceBk service;

    public void register(ServiceBk service) {
        this.service = service;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        filter.addDataScheme("package");
        service.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.startRealTimeScanTask(intent);
    }
}
