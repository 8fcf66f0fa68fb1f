package com.common.lib.applive.service.abs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.common.lib.applive.R;

/**
 * A service kept in the foreground. Below Android O it then starts its inner service, which posts
 * a notification under the same id and leaves the foreground at once, taking the shared
 * notification away while this service stays in the foreground.
 */
public abstract class AbsFrontService extends Service {

    public static final int NOTIFICATION_ID = 0x1d1e;
    public static final String CHANNEL_ID = "app_live";

    public abstract Class<? extends AbsInnerService> getInnerService();

    public static Notification buildNotification(Context context) {
        CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_MIN));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_icon)
                .setContentTitle(name)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, buildNotification(this));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                startService(new Intent(this, getInnerService()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
