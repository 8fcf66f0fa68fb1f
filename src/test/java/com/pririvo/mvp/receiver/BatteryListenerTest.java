/*
 * Tests the charging reminder end to end under Robolectric. It switches the charging improver off
 * from its settings screen and back on through the guide, then fires a power-connected broadcast
 * and reads notification 101. It then follows that notification's full-screen intent into the
 * popup and its buttons, and uses its "later" action to cancel it. Each plug-in goes through
 * plugIn, which clears all notifications first, so a lookup only sees what the latest broadcast
 * posted.
 */
package com.pririvo.mvp.receiver;

import static com.pririvo.mvp.ui.notification.NotificationUiServiceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.pririvo.CleanApplication;
import com.pririvo.mvp.ui.activity.ChargingImproverActivity;
import com.pririvo.mvp.ui.activity.ChargingImproverGuideActivity;
import com.pririvo.mvp.ui.activity.ChargingImproverSettingActivity;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.valrinor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * A notification left by an earlier plug-in could otherwise satisfy the lookup, so everything
     * is cancelled first. Idling the main looper runs the work the broadcast queued before the
     * notification is read. A null result means nothing was posted under id 101.
     */
    private Notification plugIn() {
        notifications.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(101);
    }

    @Test
    public void powerConnectedShowsTheChargingNotificationWhileItsSwitchIsOn() throws Exception {
        // Static flags that screens of earlier tests may have left set.
        CleanApplication.isRemindActivityShow = false;
        CleanApplication.isHiBoardBatteryActivity = false;
        // The faked capacity of 64 is the figure the popup must later show as "64%".
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);

        Activity settings = Robolectric.buildActivity(ChargingImproverSettingActivity.class).setup().get();
        // This click turns the reminder off, so the plug-in that follows has to post nothing.
        settings.findViewById(R.id.switch_charging_improver).performClick();
        assertNull(plugIn());

        // The guide's OK turns the switch back on and opens the popup.
        Activity guide = Robolectric.buildActivity(ChargingImproverGuideActivity.class).setup().get();
        guide.findViewById(R.id.charging_improver_guide_ok).performClick();
        // getNextStartedActivity consumes the recorded start, so the guide's popup launch is
        // checked only once, here.
        assertEquals(ChargingImproverActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        Notification notification = plugIn();
        assertEquals(ChargingImproverSettingActivity.class.getName(),
                shadowOf(tap(notification.contentView, R.id.charging_improver_setting)).getSavedIntents()[0].getComponent().getClassName());

        // The popup is built from the exact intent saved in the full-screen PendingIntent, so it
        // gets the same extras a device would hand it.
        Intent popupIntent = shadowOf(notification.fullScreenIntent).getSavedIntents()[0];
        Activity popup = Robolectric.buildActivity(ChargingImproverActivity.class, popupIntent).setup().get();
        assertEquals("64%", ((TextView) popup.findViewById(R.id.charging_improver_level)).getText().toString());
        popup.findViewById(R.id.charging_improver_improver).performClick();
        Intent improve = shadowOf(popup).getNextStartedActivity();
        assertEquals(HiboardUnifiedActivity.class.getName(), improve.getComponent().getClassName());
        assertEquals("battery_saver", improve.getStringExtra("FROM"));

        // send only queues the PendingIntent's broadcast, and the idle after it delivers the
        // broadcast before the cancel is checked.
        tap(notification.contentView, R.id.charging_improver_later).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(101));
    }
}
