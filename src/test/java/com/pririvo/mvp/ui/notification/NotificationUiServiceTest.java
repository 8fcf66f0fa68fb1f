/*
 * Drives NotificationUiService under Robolectric and checks the tools notification it posts. The
 * update helper starts the service with the update command and reads the posted notification back
 * by its id. tap and tapIntent inflate the notification's RemoteViews, click one view and capture
 * the PendingIntent it would send, so each button's target screen and FROM extra can be asserted.
 * A second test sets the reported memory figures and compares the ring bitmap in the notification
 * with a ring drawn directly from the same layout.
 */
package com.pririvo.mvp.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pririvo.app.utils.CleanToolUtils;

import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.pririvo.mvp.ui.view.CircleProgressbar;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class NotificationUiServiceTest {

    /** Taps the view of a posted notification's RemoteViews and returns its PendingIntent. */
    public static PendingIntent tap(RemoteViews views, int viewId) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand the PendingIntent out, since captured locals
        // must be effectively final.
        PendingIntent[] tapped = new PendingIntent[1];
        // The views are inflated into a throwaway FrameLayout with an interaction handler that
        // records the PendingIntent and returns true. Returning true marks the click as handled,
        // so nothing is actually sent.
        views.apply(app, new FrameLayout(app), (view, pendingIntent, response) -> {
            tapped[0] = pendingIntent;
            return true;
        }).findViewById(viewId).performClick();
        // Fails with the view id when the clicked view had no PendingIntent attached.
        assertNotNull("no click on view " + viewId, tapped[0]);
        return tapped[0];
    }

    /** The intent a tap on the view starts (the first, for a stack of activities). */
    public static Intent tapIntent(RemoteViews views, int viewId) {
        // The shadow keeps the intents the PendingIntent was built with; index 0 is the first when
        // it was built for a stack of activities.
        return shadowOf(tap(views, viewId)).getSavedIntents()[0];
    }

    /** Posts the tools notification as the app's start and every "update" does. */
    public static Notification update() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs create() and then startCommand with flags 0 and start id 1, carrying "update" under
        // KEY_COMMAND.
        Robolectric.buildService(NotificationUiService.class,
                new Intent(app, NotificationUiService.class).putExtra(NotificationUiService.KEY_COMMAND, "update"))
                .create().startCommand(0, 1);
        // Reads the notification posted under NOTIFICATION_ID back from the shadow
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUiService.NOTIFICATION_ID);
    }

    @Test
    public void eachButtonOpensItsScreen() {
        // The app's start asks for the notification.
        Application app = RuntimeEnvironment.getApplication();
        String command = null;
        // Drains the queue of services started since the application came up, keeping the command
        // of the last one aimed at NotificationUiService. The loop ends when getNextStartedService
        // returns null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(NotificationUiService.class.getName())) {
                command = started.getStringExtra(NotificationUiService.KEY_COMMAND);
            }
        }
        assertEquals(NotificationUiService.COMMAND_SHOW, command);
        Notification notification = update();
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(NotificationUiService.CHANNEL_ID));
        RemoteViews views = notification.contentView;
        // The boost, CPU and battery buttons all target HiboardUnifiedActivity and differ only in
        // the FROM extra. Each tapIntent call applies the views afresh.
        assertEquals(HiboardUnifiedActivity.class.getName(), tapIntent(views, R.id.ll_action_boost).getComponent().getClassName());
        assertEquals("phone_boost", tapIntent(views, R.id.ll_action_boost).getStringExtra("FROM"));
        assertEquals("cpu_cooler", tapIntent(views, R.id.ll_action_cpu).getStringExtra("FROM"));
        assertEquals("battery_saver", tapIntent(views, R.id.ll_action_battery).getStringExtra("FROM"));
        assertEquals(CleanActivity.class.getName(), tapIntent(views, R.id.ll_action_clean).getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), tapIntent(views, R.id.ll_action_home).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ringShowsTheMemoryPercentage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Used memory is 1,000,000,000 − 276,600,000 = 723,400,000 bytes, which is 72.34% of the
        // total, and the ring is expected to show it as 72.
        memory.totalMem = 1000_000_000L;
        memory.availMem = 276_600_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The ring reaches the notification as a bitmap in iv_boost, so applying the views and
        // reading that ImageView's drawable gives the drawn image.
        ImageView ring = update().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.iv_boost);

        // The same ring drawn with the number 72 (warning colours from 70%).
        View expected = LayoutInflater.from(app).inflate(R.layout.notify_progressbar, null, false);
        // The expected ring is built from the same notify_progressbar layout with the values the
        // service is expected to set, so only those values can differ.
        CircleProgressbar bar = expected.findViewById(R.id.notify_progress_bar);
        bar.setProgressNum(72, 0);
        bar.setProgressColor(app.getColor(R.color.notify_warn_color));
        bar.setBgColor(app.getColor(R.color.notify_bg_warn_color));
        TextView number = expected.findViewById(R.id.notify_progress_tv);
        number.setText("72%");
        number.setTextColor(app.getColor(R.color.notify_warn_color));
        // Native graphics mode makes the bitmaps hold real pixels, so sameAs compares the two
        // rings pixel by pixel. Any difference in number, colour or layout fails it.
        assertTrue(CleanToolUtils.convertViewToBitmap(expected).sameAs(((BitmapDrawable) ring.getDrawable()).getBitmap()));
    }
}
