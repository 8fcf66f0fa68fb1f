/*
 * Follows an app removal from the package callbacks to the leftover-files reminder. The first test
 * installs and then removes a fake package. It counts the AppUninstallEvent posts with its own
 * EventBus subscriber, then runs the UnInstallService the removal started and checks the
 * notification's clean action, its full-screen popup and its dismiss action. The second test
 * starts the service directly with uninstall extras and checks that the popup intent carries the
 * removed package and reminder type 8.
 */
package com.pririvo.mvp.service;

import static com.pririvo.mvp.ui.notification.NotificationUiServiceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.common.lib.SdkTestSupport;
import com.common.lib.config.GlobalConfig;
import com.pririvo.CleanApplication;
import com.pririvo.app.event.AppUninstallEvent;
import com.pririvo.mvp.ui.activity.AppUninstallActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.valrinor.filemanager.StartAppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnInstallServiceTest {

    /**
     * Events are added only while this test instance is registered on the default EventBus, so the
     * list holds just what the removal posted.
     */
    private final List<AppUninstallEvent> events = new ArrayList<>();

    /**
     * EventBus finds this method through the annotation and its parameter type. It only records
     * each event, so the list size counts the posts.
     */
    @Subscribe
    public void onUninstall(AppUninstallEvent event) {
        events.add(event);
    }

    @Test
    public void removingAnAppShowsTheLeftoverPopup() throws Exception {
        // The SDK's singletons outlive a test's application: if they belong to an earlier one, start
        // them and the cleaner on this one.
        Application app = RuntimeEnvironment.getApplication();
        StartAppTest.forgetLivingActivities(); // no app manager screen open
        if (GlobalConfig.getInstance().getGlobalContext() != app) {
            SdkTestSupport.start();
            new CleanApplication().onCreate(app);
        }
        // The ApplicationInfo's package name is set to match, so the installed entry is a complete
        // package that the removal below can take away.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(app.getPackageManager()).installPackage(notes);
        // Registering after the install and clearing started services here ensures that only
        // events and services caused by the removal are counted.
        EventBus.getDefault().register(this);
        shadowOf(app).clearStartedServices();

        // Both the package manager removal and the LauncherApps callback are fired, and the idle
        // delivers whatever they queued.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        shadowOf((LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE)).notifyPackageRemoved("com.example.notes");
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering before the asserts means a failed assertion cannot leave this instance
        // subscribed for later tests.
        EventBus.getDefault().unregister(this);
        assertEquals(1, events.size());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UnInstallService.class.getName(), start.getComponent().getClassName());

        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as on a first
        // start.
        Robolectric.buildService(UnInstallService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(UnInstallService.NOTIFICATION_UNINSTALL_ID);
        Intent clean = shadowOf(tap(notification.contentView, R.id.tv_uninstall_rightaction)).getSavedIntents()[0];
        assertEquals(CleanActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals("com.example.notes", clean.getStringExtra("remove_pkg"));

        Intent popup = shadowOf(notification.fullScreenIntent).getSavedIntents()[0];
        AppUninstallActivity activity = Robolectric.buildActivity(AppUninstallActivity.class, popup).setup().get();
        // The reminder text must contain the megabyte unit, which shows that a leftover size was
        // formatted in megabytes.
        assertTrue(((TextView) activity.findViewById(R.id.tv_uninstall_reminder)).getText().toString().contains(app.getString(R.string.sizeUnit_Mb)));
        activity.findViewById(R.id.tv_uninstall_rightaction).performClick();
        assertEquals(CleanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The right action both opens the clean and finishes the popup.
        assertTrue(activity.isFinishing());

        // The left action's broadcast is queued, so the idle delivers it before the cancel is
        // checked.
        tap(notification.contentView, R.id.tv_uninstall_leftactioin).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(UnInstallService.NOTIFICATION_UNINSTALL_ID));
    }

    @Test
    public void thePopupKnowsTheRemovedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartAppTest.forgetLivingActivities(); // no app manager screen open
        // The broadcast path is skipped here. The extras alone mark this as an uninstall start for
        // the named package.
        Robolectric.buildService(UnInstallService.class, new Intent().putExtra("IS_UNINSTALL_ACTION", true)
                .putExtra("remove_pkg", "com.example.notes")).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(UnInstallService.NOTIFICATION_UNINSTALL_ID);
        Intent popup = shadowOf(notification.fullScreenIntent).getSavedIntents()[0];
        assertEquals("com.example.notes", popup.getStringExtra("remove_pkg"));
        assertEquals(8, popup.getIntExtra("reminder_type", 0));
    }
}
