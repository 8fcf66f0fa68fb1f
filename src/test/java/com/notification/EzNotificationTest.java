package com.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EzNotificationTest {

    @Test
    public void channelIsRegisteredAndNotificationShown() {
        Context context = RuntimeEnvironment.getApplication();
        new EzNotificationChannel.Builder().setId("tools").setName("Tools")
                .setImportance(EzNotificationChannel.IMPORTANCE_HIGH).build().registerToSystem(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("tools").getImportance());

        new EzNotification.Builder(context).setChannelId("tools").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Title").setContentText("Text").setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(0, 100).build().show(7);

        Notification shown = Shadows.shadowOf(manager).getNotification(7);
        assertNotNull(shown);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationCompat.PRIORITY_MAX, shown.priority);

        EzNotification.cancel(context, 7);
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
