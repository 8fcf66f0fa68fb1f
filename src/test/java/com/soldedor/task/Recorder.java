/*
 * Collects scan output for the tests. It implements four callback interfaces: each emitted bean is
 * added to one synchronized list, finish callbacks are counted in finished, errors are kept as
 * text, and a timeout sets timedOut. The static helpers mount Robolectric's external storage,
 * write zero-filled files under it and register packages with the shadow package manager. A test
 * hands a Recorder to a scan, calls await with the number of finishes it expects, and reads the
 * results by type with of.
 */
package com.soldedor.task;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.soldedor.ad.AdvBean;
import com.soldedor.bigfile.BigFile;
import com.soldedor.cache.CacheBean;
import com.soldedor.cacheforone.CacheBeanForOne;
import com.soldedor.filescan.ApkBean;
import com.soldedor.filescan.LogBean;
import com.soldedor.filescan.TmpBean;
import com.soldedor.residual.ResidualBean;
import com.soldedor.similar.PicSimilarInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Records what the scans report, and makes their input in Robolectric's external storage. */
public class Recorder implements JunkScanCallback, CacheSpecificCallback, BigFileScanCallBack, SimilarScanCallBack {
    /**
     * Synchronized so that callbacks on other threads can add safely; of still locks the list
     * while iterating over it, as a synchronized list requires.
     */
    public final List<Object> found = Collections.synchronizedList(new ArrayList<Object>());
    public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Raised by each finish callback; await polls it to decide when to stop.
     */
    public int finished;
    public boolean timedOut;

    /**
     * Sets the state to mounted on every call, so write also mounts storage before creating its
     * file.
     */
    public static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        return root;
    }

    /**
     * path is relative to the storage root. Parent folders are made, and the file holds size zero
     * bytes, replacing any earlier file at that path.
     */
    public static File write(String path, int size) throws Exception {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Registers each name with the shadow package manager, with an ApplicationInfo that carries
     * the same package name.
     */
    public static void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** Runs the main looper until the given number of finish callbacks came in (20 s at most). */
    public void await(int finishes) throws InterruptedException {
        // Polls every 10 ms and idles the main looper each round so that posted callbacks run.
        // After 20 s it returns without failing, which leaves a missing finish for the assertions
        // to catch.
        long end = System.currentTimeMillis() + 20000;
        while (finished < finishes && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle after the count is reached runs whatever is still queued on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> of(Class<T> type) {
        List<T> list = new ArrayList<>();
        synchronized (found) {
            for (Object item : found) {
                if (type.isInstance(item)) {
                    list.add((T) item);
                }
            }
        }
        return list;
    }

    @Override public void onTimeOut() { timedOut = true; }
    @Override public void onCacheJunkEmitOne(CacheBean bean) { found.add(bean); }
    @Override public void onCacheJunkEmitOne(CacheBeanForOne bean) { found.add(bean); }
    @Override public void onCacheJunkSucceed() { finished++; }
    @Override public void onAdJunkEmitOne(AdvBean bean) { found.add(bean); }
    @Override public void onAdJunkSucceed() { finished++; }
    @Override public void onApkJunkEmitOne(ApkBean bean) { found.add(bean); }
    @Override public void onApkJunkScanSucceed() { finished++; }
    @Override public void onLogJunkEmitOne(LogBean bean) { found.add(bean); }
    @Override public void onLogJunkScanSucceed() { finished++; }
    @Override public void onTmpJunkEmitOne(TmpBean bean) { found.add(bean); }
    @Override public void onTmpJunkScanSucceed() { finished++; }
    @Override public void onResidualEmitOne(ResidualBean bean) { found.add(bean); }
    @Override public void onResidualJunkSucceed() { finished++; }
    /**
     * Stored with the code, so a failing comparison of the list shows each error.
     */
    @Override public void error(int errorCode, Throwable throwable) { errors.add(errorCode + " " + throwable); }
    @Override public void onBigFileError(int errorCode) { errors.add("big file " + errorCode); }
    @Override public void onBigFileEmitOne(BigFile info) { found.add(info); }
    @Override public void onBigFileScanFinish() { finished++; }
    @Override public void onSmilarleError(int errorCode) { errors.add("similar " + errorCode); }
    @Override public void onSmilarEmitOne(PicSimilarInfo info) { found.add(info); }
    @Override public void onSmilarScanFinish() { finished++; }
}
