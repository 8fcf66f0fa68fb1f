package com.common.lib.applive.service.abs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Posts the front service's notification under the same id, then leaves the foreground and stops,
 * which removes that notification.
 */
public abstract class AbsInnerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(AbsFrontService.NOTIFICATION_ID, AbsFrontService.buildNotification(this));
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
