/*
 * Drives the combined scan-and-stop screen in its boost, CPU cooler and battery saver modes.
 * runMode installs two user apps and one system app, marks one of them running, opens the screen
 * in a mode, waits for the result fragment and checks its list. It then unchecks Chat, taps the
 * bottom button, skips the guide dialog and collects the finish page intent. ShadowKills records
 * killBackgroundProcesses calls; setUp clears that list before each test. Each test checks the
 * finish type and, for two modes, the day's boost counter.
 */
package com.pririvo.mvp.ui.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.ui.activity.finishguide.FinishGuideActivity;
import com.pririvo.mvp.ui.fragment.ScanResultFragment;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.StartAppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HiboardUnifiedActivityTest.ShadowKills.class, qualifiers = "h800dp")
public class HiboardUnifiedActivityTest {

    /** Records every package killBackgroundProcesses is called with, as a device would stop each. */
    @Implements(ActivityManager.class)
    public static class ShadowKills extends ShadowActivityManager {
        /**
         * Static because Robolectric creates the shadow, not the test; setUp must clear it or
         * packages from an earlier test would remain.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // The package is only recorded, so nothing is stopped and the list can be compared
            // afterwards.
            killed.add(packageName);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowKills.killed.clear();
    }

    /** A launchable user app; running ones get a process. */
    public static void install(String packageName, String label, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // The activity must exist before its filter is added, as addIntentFilterForActivity throws
        // a checked exception for an unknown component, rethrown here unchecked.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Opens the screen in a mode, waits for its result list, unchecks Chat, taps the button and
     * follows the stopping and the finish animation to the finish page; returns the finish type.
     */
    private int runMode(String from, int cardText, String buttonText) throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.example.chat", "Chat", 0);
        install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        // Only Notes gets a process; Chat is installed but not running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.notes", 101, new String[]{"com.example.notes"})));
        // NEEDSCAN asks for the scan, FROM picks the mode, and come_from names the home screen as
        // origin.
        Intent intent = new Intent(app, HiboardUnifiedActivity.class).putExtra("FROM", from)
                .putExtra(HiboardUnifiedActivity.NEEDSCAN, true).putExtra("come_from", "home");
        ActivityController<HiboardUnifiedActivity> controller = Robolectric.buildActivity(HiboardUnifiedActivity.class, intent).setup();
        HiboardUnifiedActivity activity = controller.get();
        // Up to 100 rounds of 20 ms real time and 200 ms of looper time, ending once the screen
        // has made its result fragment.
        for (int i = 0; i < 100 && activity.scanResultFragment == null; i++) {
            Thread.sleep(20);
            idle(200);
        }
        ScanResultFragment result = activity.scanResultFragment;
        assertNotNull(result);
        idle(100);
        List<String> texts = StartAppTest.visibleTexts(result.getView());
        // Both user apps are listed, Chat although it has no process; the system app is not.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(app.getString(cardText), buttonText, "Notes", "Chat")));
        assertTrue(texts.toString(), !texts.contains("Phone"));

        // Only rows that currently have views are searched, so Chat's row must be on screen for
        // its checkbox to be clicked and the app unchecked.
        for (int i = 0; i < result.recyclerView.getChildCount(); i++) {
            View row = result.recyclerView.getChildAt(i);
            if ("Chat".equals(((TextView) row.findViewById(R.id.tv_item_app_name)).getText().toString())) {
                row.findViewById(R.id.checkbox_item_app_scan_result).performClick();
            }
        }
        result.btnBottom.performClick();
        // Without accessibility and overlay the guide dialog asks for them; skipping it stops the
        // apps through killBackgroundProcesses.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_skip).performClick();
        Intent finish = null;
        // Lottie loads the finish animation off the main thread, in real time.
        for (int i = 0; i < 60 && finish == null; i++) {
            Thread.sleep(50);
            idle(500);
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (FinishGuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                    finish = next;
                }
            }
        }
        controller.pause().stop().destroy();
        // Only Notes is stopped: Chat was unchecked and the system app was never listed.
        assertEquals(Arrays.asList("com.example.notes"), ShadowKills.killed);
        assertNotNull(finish);
        // -1 marks a finish intent without a type.
        return finish.getIntExtra(FinishGuideActivity.TYPE, -1);
    }

    @Test
    public void boostListsRunningAppsAndStopsTheCheckedOnes() throws Exception {
        // Boost finishes with type 1 and adds one to the day's boost count.
        assertEquals(1, runMode(HiboardUnifiedActivity.PHONE_BOOST, R.string.boost_running_title, app.getString(R.string.boost)));
        assertEquals(1, Preferences.getBoostTimesOneday(app));
    }

    @Test
    public void cpuCoolerFinishesAsTheCoolerNotAsABoost() throws Exception {
        // The cooler finishes with type 4 and leaves the boost count at 0.
        assertEquals(4, runMode(HiboardUnifiedActivity.CPU_COOLER, R.string.cpu_heating_apps, app.getString(R.string.cool_now)));
        assertEquals(0, Preferences.getBoostTimesOneday(app));
    }

    @Test
    public void batterySaverListsItsOwnTexts() throws Exception {
        // Battery saver finishes with type 2, with its button text taken literally.
        assertEquals(2, runMode(HiboardUnifiedActivity.BATTERY_SAVER, R.string.save_clean_title, "Extend battery life"));
    }
}
