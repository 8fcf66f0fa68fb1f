package com.common.lib.applive.core.p009o;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.common.lib.applive.service.abs.AbsFrontService;

/**
 * Foreground service with a visible notification, the only keep-alive left from Android O on.
 */
public class LiveServiceO extends Service {

    public static void startService(Context context) {
        try {
            ContextCompat.startForegroundService(context, new Intent(context, LiveServiceO.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, LiveServiceO.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(AbsFrontService.NOTIFICATION_ID, AbsFrontService.buildNotification(this));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
