/*
 * Checks the periodic reminder path. A time-tick broadcast starts TimeTickerService only once the
 * stored last check lies more than 10 minutes back. Each run of onHandleIntent picks at most one
 * reminder and posts it as notification 101. Memory and battery are faked through shadows, and the
 * reminder switches are turned off one at a time through NotificationSettingActivity, so each tick
 * shows the next reminder the rules still allow until none is left. The intent captured from the
 * second broadcast is reused for every later tick.
 */
package com.pririvo.mvp.service;

import static com.pririvo.mvp.ui.notification.NotificationUiServiceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.reminder.NotificationCleanActivity;
import com.pririvo.mvp.ui.activity.NotificationSettingActivity;
import com.pririvo.mvp.ui.activity.RemindActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.valrinor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimeTickerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * A fresh service is created for each call and onHandleIntent runs directly on the test
     * thread, so any notification exists as soon as this returns. Null means the run posted
     * nothing.
     */
    private Notification tick(Intent serviceIntent) {
        Robolectric.buildService(TimeTickerService.class).create().get().onHandleIntent(serviceIntent);
        return shadowOf(notifications).getNotification(101);
    }

    private String text(Notification notification) {
        // The RemoteViews are inflated into a throwaway FrameLayout so the reminder text can be
        // read as it would render.
        return ((TextView) notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.reminder_text)).getText().toString();
    }

    /**
     * The screen is taken through pause, stop and destroy after the click, the way a user would
     * leave it, before the next tick runs.
     */
    private void switchOff(int switchId) {
        ActivityController<NotificationSettingActivity> settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup();
        settings.get().findViewById(switchId).performClick();
        settings.pause().stop().destroy();
    }

    @Test
    public void timeTickShowsTheReminderItsRulesAndSwitchesAllow() throws Exception {
        // This is a static flag on the application class, so it outlives earlier tests and is set
        // before any broadcast.
        CleanApplication.mRemindActivityIsNotShow = true;
        // Once started services are cleared, getNextStartedService returns only what the next
        // broadcast starts, which gives the first null check its meaning.
        shadowOf(app).clearStartedServices();
        // No reminder check in the first 10 minutes after the first start.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // Storing the last check as 11 minutes ago moves it past the 10-minute window. commit
        // writes synchronously, so the value is in place before the second broadcast.
        app.getSharedPreferences(Preferences.SP_NAME, 0).edit()
                .putLong(Preferences.LAST_CHECK_PUSH_TIME, System.currentTimeMillis() - 11 * 60 * 1000).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(TimeTickerService.class.getName(), serviceIntent.getComponent().getClassName());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB. With an eighth of it free, 7/8 = 87.5% is in use, which drives the
        // boost reminder. The same size is under the 4 GB mark checked at the end.
        memory.totalMem = 3L << 30;
        memory.availMem = memory.totalMem / 8;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);

        // CPU reminder off: memory at 87.5% gives the memory boost reminder, which opens RemindActivity;
        // its button opens the boost, then NotificationCleanActivity removes the reminder.
        switchOff(R.id.switchcompat_setting_notificaiton_cpu);
        Notification boost = tick(serviceIntent);
        assertEquals(app.getString(R.string.reminder_text_boost_2), text(boost));
        Intent popup = shadowOf(boost.fullScreenIntent).getSavedIntents()[0];
        assertEquals(RemindActivity.class.getName(), popup.getComponent().getClassName());
        // The popup learns which reminder it shows from reminder_type, and the boost reminder
        // passes 2.
        assertEquals(2, popup.getIntExtra("reminder_type", -1));
        // The button's PendingIntent saves a stack of intents. The first opens the boost with its
        // source extras, and the second, built next, is NotificationCleanActivity.
        Intent[] stack = shadowOf(tap(boost.contentView, R.id.reminder_button)).getSavedIntents();
        assertEquals("phone_boost", stack[0].getStringExtra("FROM"));
        assertEquals("pop_from_boost", stack[0].getStringExtra("come_from"));
        // Just setting up NotificationCleanActivity from the saved intent is expected to remove
        // notification 101.
        Robolectric.buildActivity(NotificationCleanActivity.class, stack[1]).setup();
        assertNull(shadowOf(notifications).getNotification(101));

        // Boost reminders off too: no clean for two days gives the clean reminder; its close button
        // removes it.
        switchOff(R.id.switchcompat_setting_notificaiton_boost);
        Notification clean = tick(serviceIntent);
        assertEquals(app.getString(R.string.reminder_text_clean_2), text(clean));
        // The close action goes through a queued broadcast, so the looper is idled before the
        // cancel is checked.
        tap(clean.contentView, R.id.reminder_close).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(101));

        // The popup itself (API <= 28): its clean button opens the clean.
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class,
                new Intent(app, RemindActivity.class).putExtra("reminder_type", RemindActivity.TYPE_REMINDER_CLEAN_2)).setup().get();
        remind.findViewById(R.id.reminder_button).performClick();
        assertEquals(CleanActivity.class.getName(), shadowOf(remind).getNextStartedActivity().getComponent().getClassName());

        // All off: no reminder, and the run records the low-RAM (under 4 GB) flag.
        switchOff(R.id.switchcompat_setting_notificaiton_clean);
        // With all three switches off the run posts nothing, yet it still records the low-memory
        // flag because 3 GiB is under 4 GB.
        assertNull(tick(serviceIntent));
        assertTrue(Preferences.getIsSendMemoryLow4GEvent(app));
    }
}
