/*
 * Robolectric tests of the memory boost, battery saver, CPU cooler and junk clean modules. Each
 * test sets up installed packages, running processes, battery broadcasts or files, then calls a
 * module's scanning, getScore or optimization. Results arrive through the Result and Exec
 * callbacks, which append to the shared events list. SdkTestSupport.waitFor polls done() until a
 * "complete" entry appears. The shadow ActivityManager supplies per-process memory figures so
 * found apps have non-zero sizes.
 */
package com.common.lib.systemcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;

import com.common.lib.SdkTestSupport;
import com.common.lib.systemcleaner.interf.IDataResult;
import com.common.lib.systemcleaner.interf.IOptimizable;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.cache.AppJunk;
import com.common.lib.systemcleaner.module.cache.AppJunkUtil;
import com.common.lib.systemcleaner.module.cache.JunkManager;
import com.common.lib.systemcleaner.module.cpu.CpuManager;
import com.common.lib.systemcleaner.module.memory.MemoryManager;
import com.common.lib.systemcleaner.module.memory.bean.AppClearInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanerModulesTest.ShadowProcessMemory.class)
public class CleanerModulesTest {

    /**
     * As on a device: each pid has its memory figures (Robolectric answers none; here 2048 kB
     * each), and the process list is a fresh copy the caller may change.
     */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        @Override
        protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
            // A copy, so a module that removes entries from the list it gets leaves the shadow's
            // stored processes unchanged.
            return new ArrayList<>(super.getRunningAppProcesses());
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only dalvikPss is set; every pid reports 2048 kB.
                infos[i].dalvikPss = 2048;
            }
            return infos;
        }
    }

    /**
     * Bytes in one mebibyte, used to size the test files and to turn reported sizes into whole
     * MiB.
     */
    private static final long MIB = 1024 * 1024;

    private Application app;
    /**
     * Callbacks may add entries from other threads while the test thread polls and removes them,
     * so a concurrent list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = SdkTestSupport.start();
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Running processes: a user app, this app, and a system app.
     */
    private void runProcesses() {
        install("com.example.notes", 0);
        install("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
        // Pids 101 to 103. Only com.example.notes is a user app other than this one, so it is the
        // only process the modules are expected to pick.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.notes", 101, new String[]{"com.example.notes"}),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 102, new String[]{app.getPackageName()}),
                new ActivityManager.RunningAppProcessInfo("com.android.phone", 103, new String[]{"com.android.phone"}))));
    }

    /**
     * Returns the list from the first onSuccess once waitFor has seen onComplete; get(0) fails if
     * completion came without a success.
     */
    private <T> List<T> scan(IOptimizable<T, ?> module) throws Exception {
        final List<List<T>> result = new ArrayList<>();
        module.scanning(app, null, new Result<List<T>>() {
            @Override
            public void onSuccess(Context context, List<T> list) {
                result.add(list);
            }
        }, null);
        SdkTestSupport.waitFor(done());
        return result.get(0);
    }

    private int score(IOptimizable<?, ?> module) throws Exception {
        final List<Integer> result = new ArrayList<>();
        module.getScore(app, new Result<Integer>() {
            @Override
            public void onSuccess(Context context, Integer score) {
                result.add(score);
            }
        });
        SdkTestSupport.waitFor(done());
        return result.get(0);
    }

    /**
     * remove returns true only when a "complete" entry exists and also takes it out, so each wait
     * needs a new completion and events keeps only the other entries.
     */
    private Callable<Boolean> done() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.remove("complete");
            }
        };
    }

    /**
     * Base for result callbacks: errors and completion go to events, and each caller supplies
     * onSuccess.
     */
    private abstract class Result<T> implements IDataResult<T> {
        @Override
        public void onError(Context context, int errorCode, String msg) {
            events.add("error " + errorCode);
        }

        @Override
        public void onComplete(Context context) {
            events.add("complete");
        }
    }

    /**
     * Base for optimization callbacks, recording start with its diff, each progress value, errors
     * and completion.
     */
    private abstract class Exec<D, U> implements IExecListener<D, U> {
        @Override
        public void onStart(Context context, U currentUnit, U diff) {
            events.add("start " + diff);
        }

        @Override
        public void onProgress(Context context, int index, int size, int progress, U itemUnit, U progressUnit, U totalUnit, D currentObj) {
            events.add("progress " + progress);
        }

        @Override
        public void onError(Context context, int code, String msg) {
            events.add("error " + code);
        }

        @Override
        public void onComplete(Context context) {
            events.add("complete");
        }
    }

    @Test
    public void memoryBoostStopsTheUserAppsFound() throws Exception {
        runProcesses();
        MemoryManager memory = MemoryManager.getInstance(app);
        final List<Integer> opted = new CopyOnWriteArrayList<>();
        memory.addListener(new MemoryManager.OptListener() {
            @Override
            public void onOpted(int score) {
                opted.add(score);
            }
        });
        List<AppClearInfo> found = scan(memory);
        // This app and the system app are left out, so the user app is the only one found.
        assertEquals("[com.example.notes]", found.toString());

        memory.optimization(app, found, new Exec<AppClearInfo, Long>() {
            @Override
            public void onSuccess(Context context, Long usedUnit, Long diff, Long costUnit) {
                events.add("success");
            }
        }, null);
        SdkTestSupport.waitFor(done());
        // Start reports the scanned data size as its diff, and one item gives a single progress of
        // 100.
        assertEquals("[start " + found.get(0).getDataSize() + ", progress 100, success]", events.toString());
        assertEquals(1, opted.size());
        // The app was stopped through killBackgroundProcesses, whose last package the shadow
        // keeps.
        assertEquals("com.example.notes",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        // Just optimised: full score without another scan.
        assertEquals(100, score(memory));
    }

    @Test
    public void batterySaverReadsTheBatteryAndReportsMinutesWon() throws Exception {
        runProcesses();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        com.common.lib.systemcleaner.module.battery.BatteryManager battery =
                com.common.lib.systemcleaner.module.battery.BatteryManager.getInstance(app);
        // Level 45 of scale 100 gives 0.45.
        assertEquals(0.45f, battery.getStatusSync(app), 0.001f);
        // With level 45 and one user app running, the expected score is 85.
        assertEquals(85, score(battery));

        List<AppClearInfo> found = scan(battery);
        battery.optimization(app, found, new Exec<AppClearInfo, Long>() {
            @Override
            public void onSuccess(Context context, Long usedUnit, Long diff, Long costUnit) {
                events.add("success " + diff);
            }
        }, null);
        SdkTestSupport.waitFor(done());
        // One app stopped wins 2 to 3 minutes, truncated to 2.
        assertEquals("[start 2, progress 100, success 2]", events.toString());
    }

    @Test
    public void cpuCoolerScoresFromTheCpuRateAndWorksWithoutProcStat() throws Exception {
        runProcesses();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        CpuManager cpu = CpuManager.getInstance(app);
        File stat = new File(app.getFilesDir(), "stat");
        FileWriter writer = new FileWriter(stat);
        // The first line's fields are user 300, nice 0, system 100, idle 350 and iowait 50,
        // totalling 800; the per-core line does not enter the sum.
        writer.write("cpu  300 0 100 350 50 0 0 0 0 0\ncpu0 1 2 3 4 5 6 7\n");
        writer.close();
        // Pointing the module at this file replaces the device's CPU statistics.
        cpu.mStatFile = stat.getPath();
        // Busy 400 of 800: 50 %, which costs 2 * 7; one app to stop costs 5.
        assertEquals(50, cpu.getCpuRate());
        // 90 - 5 - 14 = 71.
        assertEquals(90 - 5 - 14, score(cpu));
        // EXTRA_TEMPERATURE is in tenths of a degree, so 315 is 31.5 °C, and 1.3 is added on top.
        assertEquals(31.5 + 1.3, cpu.getCpuTemp(app), 0.001);

        cpu.mStatFile = new File(app.getFilesDir(), "missing").getPath();
        // Without a readable stat file only the app penalty is taken: 90 - 5 = 85.
        assertEquals(85, score(cpu));
        assertEquals(0f, cpu.getStatusSync(app), 0f);

        cpu.optimization(app, scan(cpu), new Exec<AppClearInfo, Double>() {
            @Override
            public void onSuccess(Context context, Double usedUnit, Double diff, Double costUnit) {
                events.add("success " + usedUnit);
            }
        }, null);
        SdkTestSupport.waitFor(done());
        // Start reports 1.3 as the cooling amount, and success reports 31.5, the battery
        // temperature.
        assertEquals("[start 1.3, progress 100, success 31.5]", events.toString());
    }

    /**
     * setLength gives the file its size without writing content, which is all the size-based
     * scanning reads.
     */
    private static File file(String path, long length) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(length);
        out.close();
        return file;
    }

    @Test
    public void junkCleanFindsAppCachesAndLeftoversAndDeletesOnlyThem() throws Exception {
        install("com.example.notes", 0);
        String notesData = String.format(AppJunkUtil.SDCARD_APP_DATA_PATH, "com.example.notes");
        File cache = file(String.format(AppJunkUtil.SDCARD_APP_DATA_CACHE_PATH, "com.example.notes") + "/img.tmp", 2 * MIB);
        File kept = file(notesData + "/files/notes.db", 4 * MIB);
        // A directory for a package that is not installed is expected to be found as leftover
        // junk.
        File leftover = file(AppJunkUtil.SDCARD_APP + "com.example.removed/cache/old.tmp", 3 * MIB);

        // Only the cache directory counts: the 4 MiB under files is not part of getDataCacheSize.
        assertEquals(2 * MIB, JunkManager.getInstance(app).getJunkByPackages(app, new String[]{"com.example.notes"}).get(0).getDataCacheSize());

        final List<String> scanned = new CopyOnWriteArrayList<>();
        final List<List<AppJunk>> result = new ArrayList<>();
        JunkManager.getInstance(app).scanning(app, new IScanListener<AppJunk, Long>() {
            @Override
            public void onScanning(Context context, int index, int size, int progress, Long usedUnit, Long totalUnit, AppJunk object) {
                scanned.add(object.getAppName() + " " + usedUnit / MIB);
            }

            @Override
            public void onScanOneStart(Context context, int index, int size, int progress, Long unit, AppJunk object) {
            }

            @Override
            public void onScanned(Context context, int totalUnit, Long unit, List<AppJunk> scannedObj) {
                scanned.add("total " + unit / MIB);
            }

            @Override
            public void onScanStart(Context context) {
            }
        }, new Result<List<AppJunk>>() {
            @Override
            public void onSuccess(Context context, List<AppJunk> list) {
                result.add(list);
            }
        }, null);
        SdkTestSupport.waitFor(done());
        // Sorted so the assertion does not depend on callback order.
        Collections.sort(scanned);
        // The leftover is reported under "Other junk" with 3 MiB and the notes cache with 2, and
        // the total is their sum, 5.
        assertEquals("[Other junk 3, com.example.notes 2, total 5]", scanned.toString());

        JunkManager.getInstance(app).optimization(app, result.get(0), new Exec<AppJunk, Long>() {
            @Override
            public void onSuccess(Context context, Long usedUnit, Long diff, Long costUnit) {
                events.add("success " + diff / MIB);
            }
        }, null);
        SdkTestSupport.waitFor(done());
        // Two items give progress 50 and then 100; start and success both report the full 5 MiB.
        assertEquals("[start " + 5 * MIB + ", progress 50, progress 100, success 5]", events.toString());
        assertFalse(cache.exists());
        assertFalse(leftover.exists());
        // The notes database outside the cache survives the clean.
        assertTrue(kept.exists());
    }
}
