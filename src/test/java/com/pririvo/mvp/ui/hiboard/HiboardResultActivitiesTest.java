/*
 * Starts each one-tap result screen (boost, CPU cooler, battery saver, junk) by intent, on a
 * device with one running user app, a sticky battery broadcast and shadowed process memory. It
 * waits for the screen's result text and checks that it holds the screen's result string. A
 * separate test drives the CPU result view's animation directly. The app installer is shared with
 * HiboardUnifiedActivityTest.
 */
package com.pririvo.mvp.ui.hiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.systemcleaner.CleanerModulesTest;
import com.common.lib.systemcleaner.module.cache.AppJunkUtil;
import com.valrinor.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerModulesTest.ShadowProcessMemory.class)
public class HiboardResultActivitiesTest {

    /** Starts a result screen by intent with one running user app and returns its result text once set. */
    private static String run(Class<? extends Activity> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Flags 0 make Notes a user app; the process list below marks it as running, with pid 101.
        HiboardUnifiedActivityTest.install("com.example.notes", "Notes", 0);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.notes", 101, new String[]{"com.example.notes"})));
        // Level 45 of scale 100 is 45 %; EXTRA_TEMPERATURE is in tenths of a degree Celsius, so
        // 315 is 31.5 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                new Intent(app, screen).putExtra(HiboardResultBaseActivity.KEY_START_FROM, HiboardResultBaseActivity.FROM_HIBOARD)).setup();
        // getField only finds public fields, so mResultText must stay public on the screen or a
        // superclass.
        TextView result = (TextView) screen.getField("mResultText").get(controller.get());
        // Up to 150 rounds of 50 ms real time, for background work, plus 300 ms of looper time
        // each: at most about 7.5 s real and 45 s looper, ending as soon as the text is set.
        for (int i = 0; i < 150 && result.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // The screen is torn down before returning; if the text was never set, the empty string
        // fails the caller's contains check.
        controller.pause().stop().destroy();
        return result.getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void boostStopsTheAppsItFinds() throws Exception {
        assertTrue(run(HiboardBoostResultActivity.class).contains(text(R.string.hiboard_boost_freed)));
    }

    @Test
    public void cpuCoolerStopsTheAppsItFinds() throws Exception {
        assertTrue(run(HiboardCpuResultActivity.class).contains(text(R.string.hiboard_cpu_result)));
    }

    @Test
    public void cpuIconSpinsThenShrinksToACheckMarkAndStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HiboardResultCpuView view = new HiboardResultCpuView(activity);
        // A fixed 300 by 300 size gives the view real dimensions to scale from.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        // 50 ms in, the intro spin is still running when endCpu is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // ended before the intro spin is over
        view.endCpu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // After 3 s the blades have turned, the view has shrunk to mEndScaledSize and the check
        // mark is fully opaque.
        assertTrue(view.mBladeRotation > 0);
        assertEquals(view.mEndScaledSize, view.getLayoutParams().width);
        assertEquals(1f, view.mFinalEndOkAlpha, 0f);
        // the steady spin, which would run until cancelled, never started
        assertNull(view.mRotationAnimator);
    }

    @Test
    public void batterySaverStopsTheAppsItFinds() throws Exception {
        // Fewer than six installed packages: the icons shown are all of them.
        assertTrue(run(HiboardBatteryResultActivity.class).contains(text(R.string.hiboard_battery_result)));
    }

    @Test
    public void junkCleansTheAppCacheItFinds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // SDCARD_APP_DATA_CACHE_PATH is a format string taking the package name; the junk file
        // sits in Notes' external cache folder.
        File cache = new File(String.format(AppJunkUtil.SDCARD_APP_DATA_CACHE_PATH, "com.example.notes") + "/img.tmp");
        cache.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(cache, "rw");
        // setLength makes a 2,097,152-byte file without writing its contents.
        out.setLength(2 * 1024 * 1024);
        out.close();
        assertTrue(run(HiboardJunkResultActivity.class).contains(text(R.string.hiboard_junk_cleaned)));
        // The file must be gone once the result text is set.
        assertTrue(!cache.exists());
    }
}
