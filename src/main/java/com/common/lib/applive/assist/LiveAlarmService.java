package com.common.lib.applive.assist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.common.lib.applive.AppLiveManager;
import com.common.lib.applive.core.KeepLiveManager;

/**
 * Woken by a repeating alarm; each start runs a keep-alive check pass.
 */
public class LiveAlarmService extends Service {

    public static void startLiveAlarmService(Context context) {
        Intent intent = new Intent(context, LiveAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + KeepLiveManager.CHECK_INTERVAL, KeepLiveManager.CHECK_INTERVAL, pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLiveManager.getInstance().checkService();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
