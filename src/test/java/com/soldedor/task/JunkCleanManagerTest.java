/*
 * Drives JunkCleanManager's scans end to end under Robolectric: the full junk scan, the leftover
 * scan, the per-package cache scan and the big-file scan. Each test builds its input in external
 * storage and the package manager through Recorder's static helpers, hands a Recorder to the
 * manager as callback, starts one scan and waits for the expected number of finish callbacks. It
 * then reads what was reported, grouped by bean type. The full and leftover scans are awaited for
 * six finishes, one each for cache, ad, apk, log, tmp and residual; the other scans are awaited
 * for one.
 */
package com.soldedor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.soldedor.ad.AdvBean;
import com.soldedor.ad.PathCache;
import com.soldedor.bigfile.BigFile;
import com.soldedor.cache.CacheBean;
import com.soldedor.cache.PathBean;
import com.soldedor.cacheforone.CacheBeanForOne;
import com.soldedor.filescan.ApkBean;
import com.soldedor.filescan.LogBean;
import com.soldedor.filescan.TmpBean;
import com.soldedor.residual.ResidualBean;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scans, started on a JunkCleanManager as SoldeDor.init hands it over after the licence check. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanManagerTest {

    /**
     * Absolute path of a file under root, the form in which the assertions expect reported paths.
     */
    private static String under(File root, String path) {
        return new File(root, path).getAbsolutePath();
    }

    @Test
    public void fullScanFindsAppCachesAdFoldersJunkFilesAndTimesOut() throws Exception {
        // storage marks external storage as mounted and creates its root; every file below is
        // written under it.
        File root = Recorder.storage();
        // The package is installed, so its folders are matched as app cache; the test later
        // expects no leftover entries at all.
        Recorder.install("com.whatsapp");
        Recorder.write("WhatsApp/.Shared/a.jpg", 100);
        Recorder.write("WhatsApp/Media/.Statuses/s.mp4", 200);
        Recorder.write("Android/data/com.whatsapp/cache/c.bin", 300);
        Recorder.write("Android/data/com.whatsapp/files/f.db", 400);
        Recorder.write(".adcache/ad.bin", 50);
        Recorder.write("Download/old.apk", 10);
        Recorder.write("Download/deep/run.log", 20);
        Recorder.write("trace.xlog", 30);
        Recorder.write("x.tmp", 40);
        // Expected to be passed over: the apk assertion below lists only Download/old.apk.
        Recorder.write("Android/skip.apk", 60);

        JunkCleanManager manager = new JunkCleanManager(RuntimeEnvironment.getApplication());
        // The new instance is made after storage() has set up the root, so the ad scan does not
        // keep roots from an earlier test.
        PathCache.INSTANCE = new PathCache(); // it keeps the storage roots it was built with
        Recorder recorder = new Recorder();
        manager.setJunkScanCallback(recorder);
        // Arms onTimeOut at 1000 ms; it is checked at the end, after the main looper clock has
        // been moved on one second.
        manager.timeout(1000);
        manager.startScan();
        // Six finishes: the cache, ad, apk, log, tmp and residual parts each report one.
        recorder.await(6);

        // Compared with an empty list rather than by size, so any error text shows up in the
        // failure message.
        assertEquals(new ArrayList<String>(), recorder.errors);
        assertEquals(6, recorder.finished);
        // app caches: the rule folders (DB "c") and, apart, the cache entries of Android/data/<pkg>,
        // each with its own size; the entry "files" matches no cache name and is left out
        TreeMap<String, String> caches = new TreeMap<>();
        // Each cache bean must belong to the one installed package. Its paths go into one map
        // keyed by clean path, so the order of beans and paths does not matter.
        for (CacheBean bean : recorder.of(CacheBean.class)) {
            assertEquals("com.whatsapp", bean.getPackageName());
            for (PathBean path : bean.getPathBeen()) {
                caches.put(path.getCleanPath(), path.getSize() + " " + path.getCacheJunkDesc());
            }
        }
        TreeMap<String, String> expected = new TreeMap<>();
        expected.put(under(root, "WhatsApp/.Shared"), "100 Shared media cache");
        expected.put(under(root, "WhatsApp/Media/.Statuses"), "200 Viewed statuses");
        expected.put(under(root, "Android/data/com.whatsapp/cache"), "300 Cache");
        assertEquals(expected, caches);

        // Only .adcache is expected as an ad folder. Its reported path ends in a slash, unlike the
        // other paths, and its size is the 50 bytes written into it.
        List<AdvBean> ads = recorder.of(AdvBean.class);
        assertEquals(1, ads.size());
        assertEquals("Ad cache", ads.get(0).getName());
        assertEquals(under(root, ".adcache") + "/", ads.get(0).getPath());
        assertEquals(50, ads.get(0).getSize());

        assertEquals(Arrays.asList(under(root, "Download/old.apk")), paths(recorder.of(ApkBean.class)));
        assertEquals(Arrays.asList(under(root, "Download/deep/run.log"), under(root, "trace.xlog")),
                paths(recorder.of(LogBean.class)));
        assertEquals(Arrays.asList(under(root, "x.tmp")), paths(recorder.of(TmpBean.class)));
        // No leftover is expected in this set-up.
        assertEquals(0, recorder.of(ResidualBean.class).size());

        // Moving the main looper clock on by one second lets the 1000 ms timeout fire, after the
        // scans have already finished.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(recorder.timedOut);
    }

    /**
     * Each bean must be an ApkBean, LogBean or TmpBean, since anything else fails the last cast;
     * the paths are sorted so that lists compare regardless of report order.
     */
    private static List<String> paths(List<?> beans) {
        List<String> paths = new ArrayList<>();
        for (Object bean : beans) {
            paths.add(bean instanceof ApkBean ? ((ApkBean) bean).getPath()
                    : bean instanceof LogBean ? ((LogBean) bean).getPath() : ((TmpBean) bean).getPath());
        }
        java.util.Collections.sort(paths);
        return paths;
    }

    @Test
    public void leftoverScanReportsFoldersOfUninstalledAppsOnly() throws Exception {
        File root = Recorder.storage();
        // Only com.kept.app is installed, so of the two rule folders only gone.app belongs to a
        // missing package.
        Recorder.install("com.kept.app");
        Recorder.write("gone.app/x", 10);
        Recorder.write("kept.app/y", 20);
        // The shipped rules are encrypted with a seed taken out of the code. With no AES provider the
        // encoder hands names on as they are, so the test writes its own rules in plain text.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("d"), null);
        // As the rows are laid out, table a maps a number to a package name, and table c ties a
        // folder to one of those numbers (column e) with a description (column d).
        db.execSQL("create table a(b integer, c text)");
        db.execSQL("create table c(a integer, b text, c integer, d text, e text)");
        db.execSQL("insert into a values (1, 'com.kept.app'), (2, 'com.gone.app')");
        db.execSQL("insert into c values (0, '/kept.app', 0, 'Kept', '1'), (0, '/gone.app', 0, 'Gone', '2')");
        db.close();
        // The original order is saved so that each removed AES provider can go back to its former
        // place; insertProviderAt counts from 1, hence the + 1 (index 0 becomes position 1).
        List<Provider> providers = Arrays.asList(Security.getProviders());
        Provider[] aes = Security.getProviders("KeyGenerator.AES");
        for (Provider provider : aes) {
            Security.removeProvider(provider.getName());
        }
        Recorder recorder = new Recorder();
        // The finally block puts the providers back even if the scan or the wait throws, so later
        // tests have AES again.
        try {
            JunkCleanManager manager = new JunkCleanManager(RuntimeEnvironment.getApplication());
            manager.setJunkScanCallback(recorder);
            manager.startScan();
            recorder.await(6);
        } finally {
            for (Provider provider : aes) {
                Security.insertProviderAt(provider, providers.indexOf(provider) + 1);
            }
        }
        // The one leftover is the gone.app folder, with its 10 bytes and its description from
        // table c.
        List<ResidualBean> leftovers = recorder.of(ResidualBean.class);
        assertEquals(1, leftovers.size());
        assertEquals("Gone", leftovers.get(0).getDesc());
        assertEquals(under(root, "gone.app"), leftovers.get(0).getPath());
        assertEquals(10, leftovers.get(0).getSize());
    }

    @Test
    public void cacheScanForGivenPackages() throws Exception {
        File root = Recorder.storage();
        // The expected map below keeps xlog and crash but not image2, and under Android/data keeps
        // cache but not files.
        Recorder.write("tencent/MicroMsg/xlog/1.xlog", 10);
        Recorder.write("tencent/MicroMsg/crash/c.txt", 20);
        Recorder.write("tencent/MicroMsg/image2/i.jpg", 30);
        Recorder.write("com.facebook.katana/fb_temp/t.tmp", 40);
        Recorder.write("Android/data/com.google.android.gms/cache/x", 50);
        Recorder.write("Android/data/com.google.android.gms/files/y", 60);

        JunkCleanManager manager = new JunkCleanManager(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        manager.setCacheForOneScanCallBack(recorder);
        // Three packages in one call; a single finish callback is awaited for all of them.
        manager.startCacheForOneScan(new ArrayList<>(Arrays.asList("com.tencent.mm", "com.google.android.gms", "com.facebook.katana")));
        recorder.await(1);

        assertEquals(new ArrayList<String>(), recorder.errors);
        TreeMap<String, String> caches = new TreeMap<>();
        for (CacheBeanForOne bean : recorder.of(CacheBeanForOne.class)) {
            for (com.soldedor.cacheforone.PathBean path : bean.getPathBeen()) {
                // isDeep is recorded with the size, so the map checks both; only the fb_temp entry
                // is expected to be not deep.
                caches.put(path.getCleanPath(), bean.getPackageName() + " " + path.getSize() + " " + path.isDeep());
            }
        }
        TreeMap<String, String> expected = new TreeMap<>();
        expected.put(under(root, "tencent/MicroMsg/xlog"), "com.tencent.mm 10 true");
        expected.put(under(root, "tencent/MicroMsg/crash"), "com.tencent.mm 20 true");
        expected.put(under(root, "com.facebook.katana/fb_temp"), "com.facebook.katana 40 false");
        expected.put(under(root, "Android/data/com.google.android.gms/cache"), "com.google.android.gms 50 true");
        assertEquals(expected, caches);
    }

    @Test
    public void cacheScanForASetAsidePackageAloneStillScansItsAndroidData() throws Exception {
        File root = Recorder.storage();
        Recorder.write("Android/data/com.google.android.gms/cache/x", 50);

        JunkCleanManager manager = new JunkCleanManager(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        manager.setCacheForOneScanCallBack(recorder);
        manager.startCacheForOneScan(new ArrayList<>(Arrays.asList("com.google.android.gms")));
        recorder.await(1);

        List<CacheBeanForOne> beans = recorder.of(CacheBeanForOne.class);
        assertEquals(1, beans.size());
        assertEquals(under(root, "Android/data/com.google.android.gms/cache"), beans.get(0).getPathBeen().get(0).getCleanPath());
    }

    @Test
    public void bigFileScanReportsFilesOfTenMegabytesWithTheirType() throws Exception {
        File root = Recorder.storage();
        // Each file gets one byte and is then stretched with setLength. Two files reach 10485760
        // bytes (10 x 1024 x 1024), and small.jpg gets one byte less, so the threshold is checked
        // from both sides.
        for (String path : new String[]{"DCIM/photo.jpg", "Movies/deep/clip.mp4", "small.jpg"}) {
            File file = Recorder.write(path, 1);
            try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
                sparse.setLength(path.startsWith("small") ? 10485759L : 10485760L);
            }
        }

        JunkCleanManager manager = new JunkCleanManager(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        manager.setBigFileScanCallBack(recorder);
        manager.startBigFileScan();
        recorder.await(1);

        TreeMap<String, Integer> types = new TreeMap<>();
        for (BigFile file : recorder.of(BigFile.class)) {
            types.put(file.getPath(), file.getType());
        }
        TreeMap<String, Integer> expected = new TreeMap<>();
        // The photo and the clip are expected with the types the scan gives them, and small.jpg is
        // expected to be absent.
        expected.put(under(root, "DCIM/photo.jpg"), 1);
        expected.put(under(root, "Movies/deep/clip.mp4"), 3);
        assertEquals(expected, types);
    }
}
