/*
 * Posts the recover notification and handles its tap. The tap fires RecoverBroadcastReceiver,
 * which reports the click to AppUpdateRecoverManager and opens RecoverActivity marked as coming
 * from the notification.
 */
package com.common.lib.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.common.lib.update.message.RecoverMessage;
import com.valrinor.filemanager.R;

/**
 * 流失提醒的通知栏显示
 */
public class RecoverNotification {

    public static final String CHANNEL_ID = "notification_recover";

    public static void showNotification(Context context, RecoverMessage message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O onward; creating one whose id already exists
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 此处channel id 需要和Builder的channel id匹配，否则通知不会显示
            NotificationChannel notificationChannel = new NotificationChannel
                    (CHANNEL_ID, "update",
                            NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (!TextUtils.isEmpty(message.getTitle())) {
            builder.setContentTitle(message.getTitle());
        }

        if (!TextUtils.isEmpty(message.getInfo())) {
            builder.setContentText(message.getInfo());
        }

        Intent callbackIntent = new Intent(context, RecoverBroadcastReceiver.class);
        // Request code 100 with FLAG_CANCEL_CURRENT drops any earlier pending intent for this
        // receiver. The intent carries no extras, because the receiver fetches the message itself.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, callbackIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(R.drawable.recovery_action_bg);
        builder.setAutoCancel(true);
        // The fixed tag and id mean a new call replaces the notification already shown rather than
        // adding another.
        notificationManager.notify(CHANNEL_ID, 12345, builder.build());
    }

    public static class RecoverBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is fetched again from the manager at tap time, not taken from the one
            // used to build the notification.
            RecoverMessage recoverMessage = AppUpdateRecoverManager.getInstance().getRecoverMessage(context);
            AppUpdateRecoverManager.getInstance().onRecoverNotificationClick(recoverMessage);
            //打开引导页
            Intent tempIntent = new Intent(context, RecoverActivity.class);
            tempIntent.putExtra(RecoverActivity.FLAG_FROM_NOTIFICATION, true);
            // NEW_TASK is required to start an activity from a receiver's context.
            tempIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tempIntent);
        }
    }
}
