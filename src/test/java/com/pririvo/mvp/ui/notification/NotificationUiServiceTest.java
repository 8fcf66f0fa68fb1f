package com.pririvo.mvp.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUiServiceTest {

    /** Taps the view of a posted notification's RemoteViews and returns its PendingIntent. */
    public static PendingIntent tap(RemoteViews views, int viewId) {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent[] tapped = new PendingIntent[1];
        views.apply(app, new FrameLayout(app), (view, pendingIntent, response) -> {
            tapped[0] = pendingIntent;
            return true;
        }).findViewById(viewId).performClick();
        assertNotNull("no click on view " + viewId, tapped[0]);
        return tapped[0];
    }

    /** The intent a tap on the view starts (the first, for a stack of activities). */
    public static Intent tapIntent(RemoteViews views, int viewId) {
        return shadowOf(tap(views, viewId)).getSavedIntents()[0];
    }

    /** Posts the tools notification as the app's start and every "update" does. */
    public static Notification update() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NotificationUiService.class,
                new Intent(app, NotificationUiService.class).putExtra(NotificationUiService.KEY_COMMAND, "update"))
                .create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUiService.NOTIFICATION_ID);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        Notification notification = update();
        RemoteViews views = notification.contentView;
        assertEquals(HiboardUnifiedActivity.class.getName(), tapIntent(views, R.id.ll_action_boost).getComponent().getClassName());
        assertEquals("phone_boost", tapIntent(views, R.id.ll_action_boost).getStringExtra("FROM"));
        assertEquals("cpu_cooler", tapIntent(views, R.id.ll_action_cpu).getStringExtra("FROM"));
        assertEquals("battery_saver", tapIntent(views, R.id.ll_action_battery).getStringExtra("FROM"));
        assertEquals(CleanActivity.class.getName(), tapIntent(views, R.id.ll_action_clean).getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), tapIntent(views, R.id.ll_action_home).getComponent().getClassName());
    }
}
