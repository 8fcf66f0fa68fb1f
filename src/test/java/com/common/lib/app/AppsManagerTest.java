/*
 * Tests the two ways AppsManager tracks installed apps: the instance from getInstance, which
 * follows LauncherApps and lists only packages with a launcher activity, and AppsManagerV16, which
 * follows package broadcasts. Packages are installed in Robolectric's package manager, and
 * callbacks record "add", "remove" or "update" with the package name in events. Each test then
 * checks the callback order and getPackageInfoMap, with and without a filter.
 */
package com.common.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;

import com.common.lib.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest {

    private Application app;
    private final List<String> events = new ArrayList<>();
    private final Callback callback = new Callback() {
        @Override
        public void onAppAdd(String packageName, PackageInfo packageInfo) {
            events.add("add " + packageName);
        }

        @Override
        public void onAppRemove(String packageName, PackageInfo packageInfo) {
            events.add("remove " + packageName);
        }

        @Override
        public void onAppUpdate(String packageName, PackageInfo packageInfo) {
            events.add("update " + packageName);
        }
    };
    /**
     * A package is reported when this returns true: "com.example.notes.pro" passes,
     * "com.example.music" does not.
     */
    private final PackageFilter notesOnly = new PackageFilter() {
        @Override
        public boolean isFilter(String packageName, PackageInfo packageInfo) {
            return packageName.startsWith("com.example.notes");
        }
    };

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
    }

    /**
     * Installing with an ApplicationInfo lets the manager find a PackageInfo, with applicationInfo
     * set, for the package.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void launcherAppsAreListedAndChangesReported() {
        install("com.example.notes");
        // Installed but given no launcher activity, so it must stay out of the launcher-based
        // list.
        install("com.example.nolauncher");
        LauncherApps launcherApps = (LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserHandle user = Process.myUserHandle();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = "com.example.notes";
        activity.name = "com.example.notes.Main";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = activity.packageName;
        // LauncherActivityInfo is built through reflection around an internal info that wraps the
        // activity for the current user.
        LauncherActivityInfo launcherActivity = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(activity, null, user)));
        shadowOf(launcherApps).addActivity(user, launcherActivity);

        AppsManager manager = AppsManager.getInstance();
        manager.registerCallback(callback, notesOnly);
        Map<String, PackageInfo> apps = manager.getPackageInfoMap(null);
        // Only the notes package counts, since it alone has a launcher activity.
        assertEquals(1, apps.size());
        assertNotNull(apps.get("com.example.notes").applicationInfo);

        install("com.example.notes.pro");
        // notes.pro is installed and passes the filter, music is neither installed nor passes it,
        // and notes is removed, so only two events are expected, in this order.
        shadowOf(launcherApps).notifyPackageAdded("com.example.notes.pro");
        shadowOf(launcherApps).notifyPackageAdded("com.example.music");
        shadowOf(launcherApps).notifyPackageRemoved("com.example.notes");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[add com.example.notes.pro, remove com.example.notes]", events.toString());
        // The map itself follows the notifications, gaining notes.pro and losing notes.
        assertTrue(manager.getPackageInfoMap(notesOnly).containsKey("com.example.notes.pro"));
        assertFalse(manager.getPackageInfoMap(null).containsKey("com.example.notes"));
    }

    @Test
    public void packageListFallbackFollowsPackageBroadcasts() {
        install("com.example.notes");
        // Built directly rather than through getInstance, to exercise the broadcast-based
        // tracking.
        AppsManagerV16 manager = new AppsManagerV16(app);
        // A null filter lets every package through.
        manager.registerCallback(callback, null);
        assertTrue(manager.getPackageInfoMap(null).containsKey("com.example.notes"));

        install("com.example.music");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.music")));
        // An added broadcast with EXTRA_REPLACING set is reported as an update, not an add.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // A removal without EXTRA_REPLACING is reported as remove.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[add com.example.music, update com.example.notes, remove com.example.notes]", events.toString());
        // The map gains the newly added package after its broadcast.
        assertTrue(manager.getPackageInfoMap(null).containsKey("com.example.music"));
    }
}
