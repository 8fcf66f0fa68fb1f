package com.pririvo.app.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * A notification's "later" button: cancels the notification whose id comes in extra "notifyID".
 */
public class NotificationCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifyID = intent == null ? -1 : intent.getIntExtra("notifyID", -1);
        if (notifyID > 0) {
            NotificationManagerCompat.from(context).cancel(notifyID);
        }
    }
}
