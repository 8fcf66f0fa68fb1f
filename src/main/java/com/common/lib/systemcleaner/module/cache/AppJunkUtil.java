package com.common.lib.systemcleaner.module.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.time.TimeController;
import com.common.lib.systemcleaner.util.ContextCheckUtil;
import com.common.lib.systemcleaner.util.ThreadUtil;
import com.valrinor.filemanager.R;

import helper.common.math.util.PercentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Builds AppJunk entries from directories under Android/data on external storage, and runs the
 * install scan.
 */
public class AppJunkUtil {

    /**
     * 1 MiB, that is 1,048,576 bytes. Measured sizes below this are padded in loadAppJunkCache.
     */
    public static final int MIN_SIZE = 1024 * 1024;

    public static String SDCARD_APP; //外存上app路径
    public static String SDCARD_APP_DATA_PATH; //外存上app的Data路径
    public static String SDCARD_APP_DATA_CACHE_PATH; //外存上app的Data路径下cache路径

    static {
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            String root = file.getAbsolutePath();
            if (!TextUtils.isEmpty(root)) {
                StringBuffer sb = new StringBuffer();
                sb.append(root).append(File.separator).append("Android").append(File.separator).append("data").append(File.separator);
                SDCARD_APP = sb.toString();
                // The same buffer keeps growing, so each template extends the previous one. For
                // root R this gives "R/Android/data/", then "R/Android/data/%s", then
                // "R/Android/data/%s/cache".
                sb.append("%s");
                SDCARD_APP_DATA_PATH = sb.toString();
                sb.append(File.separator).append("cache");
                SDCARD_APP_DATA_CACHE_PATH = sb.toString();
            }
        }
    }

    /**
     * Returns null when context is null, or for an installed app with an empty package name. For
     * an installed app the package name fills the templates, e.g. "com.example" gives
     * ".../Android/data/com.example/cache". For isUninstall the package name is ignored. Each
     * entry directly under Android/data whose name is not in whites becomes an extra path; whites
     * is read only on this branch.
     */
    public static AppJunk createAppJunk(Context context, String packageName, boolean isUninstall, List<String> whites) {
        if (context == null) {
            return null;
        }
        if (!isUninstall && TextUtils.isEmpty(packageName)) {
            return null;
        }

        AppJunk junk = new AppJunk();
        junk.setUninstall(isUninstall);
        junk.setPackageName(packageName);
        if (!isUninstall) {
            junk.setDataCachePath(String.format(SDCARD_APP_DATA_CACHE_PATH, junk.getPackageName()));
            junk.setDataPath(String.format(SDCARD_APP_DATA_PATH, junk.getPackageName()));
        } else {
            File file = new File(SDCARD_APP);
            if (file.isDirectory() && file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f != null && f.exists()) {
                            String path = f.getPath();
                            if (!TextUtils.isEmpty(path)) {
                                String name = f.getName();
                                if (!TextUtils.isEmpty(name)) {
                                    // A null whites adds nothing, so the entry comes back with no
                                    // extra paths.
                                    if (whites != null && !whites.contains(name)) {
                                        junk.addExtraCachePaths(f.getAbsolutePath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return junk;
    }

    /**
     * Returns null under the same conditions as createAppJunk.
     */
    public static AppJunk getAppJunk(Context context, String packageName) {
        AppJunk junk = createAppJunk(context, packageName, false, null);
        if (junk == null) {
            return null;
        }

        loadAppJunkInfo(context, junk, null, null);
        loadAppJunkCache(junk);

        return junk;
    }

    public static List<AppJunk> getAppJunks(Context context, String[] packageNames, boolean isSelfUninstall) {
        List<AppJunk> junks = new ArrayList<>();
        if (context != null && packageNames != null && packageNames.length != 0) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                for (String packageName : packageNames) {
                    AppJunk junk = createAppJunk(context, packageName, false, null);
                    junk.setSelfUninstall(isSelfUninstall);

                    loadAppJunkInfo(context, junk, pm, null);
                    loadAppJunkCache(junk);

                    junks.add(junk);
                }
            }
        }
        return junks;
    }

    /**
     * Stores the same measured value as both dataCacheSize and dataSize. An uninstall entry sums
     * all its extra paths. Otherwise the data directory is measured when isSelfUninstall is set,
     * and the cache directory when it is not.
     */
    public static void loadAppJunkCache(AppJunk junk) {
        if (junk != null) {
            long size = 0;
            if (junk.isUninstall()) {
                List<String> extraPaths = junk.getExtraCachePaths();
                if (extraPaths != null && extraPaths.size() > 0) {
                    for (String path : extraPaths) {
                        if (!TextUtils.isEmpty(path)) {
                            size += FileUtil.getFileOrFilesSize(path);
                        }
                    }
                }
            } else {
                String path;
                if (junk.isSelfUninstall()) {
                    path = junk.getDataPath();
                } else {
                    path = junk.getDataCachePath();
                }
                size = FileUtil.getFileOrFilesSize(path);
            }
            // Sizes under MIN_SIZE become MIN_SIZE + size + a random value in [0, 7 MiB). A
            // measured 200 KiB therefore reports between about 1.2 and 8.2 MiB. The seed is the
            // clock, so two calls in the same millisecond get the same padding.
            if (size < MIN_SIZE) {
                Random random = new Random(System.currentTimeMillis());
                int bSize = random.nextInt(MIN_SIZE * 7);
                size = MIN_SIZE + size + bSize;
            }
            junk.setDataCacheSize(size);
            junk.setDataSize(size);
        }
    }

    /**
     * An uninstall entry gets a fixed resource icon and label with version 1 / "1.0.0", so context
     * must not be null there. Otherwise a supplied packageInfo is used as is. When it is missing
     * it is looked up, and the method returns with the fields unset if no package manager is
     * available or the package is not found.
     */
    public static void loadAppJunkInfo(Context context, AppJunk junk, PackageManager pm, PackageInfo packageInfo) {
        if (junk != null) {
            if (junk.isUninstall()) {
                junk.setAppIcon(context.getResources().getDrawable(R.drawable.ic_start_clean_junk_icon));
                junk.setAppName(context.getResources().getString(R.string.system_clear_other_junk));
                junk.setAppVersion(1);
                junk.setAppVersionName("1.0.0");
            } else {
                if (packageInfo == null) {
                    if (pm == null && context != null) {
                        pm = context.getPackageManager();
                    }
                    if (pm == null) {
                        return;
                    }

                    try {
                        packageInfo = pm.getPackageInfo(junk.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (packageInfo != null) {
                    // When packageInfo is passed in, pm is used exactly as given and is not looked
                    // up here.
                    junk.setAppIcon(packageInfo.applicationInfo.loadIcon(pm));
                    junk.setAppName((String) packageInfo.applicationInfo.loadLabel(pm));
                    junk.setAppVersion(packageInfo.versionCode);
                    junk.setAppVersionName(packageInfo.versionName);
                }
            }
        }
    }

    /**
     * Scans non-system installed apps whose cache directory exists, then adds one entry for
     * Android/data directories that belong to none of them. Callbacks are posted to the UI thread
     * and skipped once ContextCheckUtil.canExec fails. Returns null if the context becomes
     * unusable during the leftover step. With no package manager, onScanned gets zero and an empty
     * list is returned.
     */
    public static List<AppJunk> scanInstallApp(final Context context, final IScanListener<AppJunk, Long> listener, TimeController controller) {
        if (listener != null) {
            listener.onScanStart(context);
        }

        if (context != null && context.getPackageManager() != null) {
            final List<AppJunk> junks = new ArrayList<>();
            final List<String> packageNames = new ArrayList<>();

            PackageManager pm = context.getApplicationContext().getPackageManager();
            try {
                List<PackageInfo> infos = pm.getInstalledPackages(0);
                int count = infos == null ? 0 : infos.size();
                Long totalSize = 0L; //已扫描所有文件总大小
                int version = 0;
                Long startTime = System.currentTimeMillis();
                // Progress is reported out of count + 1, so the leftover step takes the last slot.
                for (int i = 0; i < count; i++)  {
                    PackageInfo packageInfo = infos.get(i);
                    if (packageInfo != null) {
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            if (!TextUtils.isEmpty(packageInfo.packageName)) {
                                // Names are collected before the cache check. Every non-system
                                // package, with or without a cache directory, is thus excluded
                                // from the leftover entry.
                                packageNames.add(packageInfo.packageName);
                            }

                            AppJunk junk = createAppJunk(context, packageInfo.packageName, false, packageNames);

                            if (junk != null && FileUtil.isFileOrFilesExist(junk.getDataCachePath())) {
                                Long junkTime = System.currentTimeMillis();

                                junks.add(junk);
                                loadAppJunkInfo(context, junk, pm, packageInfo);
                                if (listener != null) {
                                    final int idx = i;
                                    // Snapshot of the running total before this app's cache is
                                    // added, because the callback runs later on the UI thread.
                                    final Long totalBefore = totalSize;
                                    ThreadUtil.runOnUiThread(context, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ContextCheckUtil.canExec(context)){
                                                listener.onScanOneStart(context, idx, count + 1, PercentUtils.percent(idx, 100, count, 1), totalBefore, junk);
                                            }
                                        }
                                    });
                                }
                                Long infoTime = System.currentTimeMillis();

                                loadAppJunkCache(junk);

                                final Long cacheSize = junk.getDataCacheSize();
                                final Long newTotal = totalSize + cacheSize;
                                Long cacheTime = System.currentTimeMillis();

                                if (listener != null) {
                                    final int idx = i;
                                    ThreadUtil.runOnUiThread(context, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ContextCheckUtil.canExec(context)){
                                                listener.onScanning(context, idx, count + 1, PercentUtils.percent(idx, 100, count, 1), cacheSize, newTotal, junk);
                                            }
                                        }
                                    });
                                }
                                Long callbackTime = System.currentTimeMillis();

                                totalSize = totalSize + cacheSize;
                                // version counts the entries added in this loop.
                                version++;
                            }
                        }
                    }
                }

                //最后进行额外缓存文件扫描
                final int finalCount = count;

                // Incremented for the leftover step even when that step adds nothing.
                version++;
                // Must run after the loop so packageNames holds the full exclusion list.
                final AppJunk leftoverJunk = createAppJunk(context, null, true, packageNames);
                if (leftoverJunk.getExtraCachePaths().size() > 0) {
                    loadAppJunkInfo(context, leftoverJunk, null, null);

                    junks.add(leftoverJunk);
                    if (listener != null) {
                        if(!ContextCheckUtil.canExec(context)){
                            return null;
                        }
                        final Long totalBefore = totalSize;
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)){
                                    listener.onScanOneStart(context, finalCount, finalCount + 1, 100, totalBefore, leftoverJunk);
                                }
                            }
                        });
                    }
                    loadAppJunkCache(leftoverJunk);
                    final Long cacheSize = leftoverJunk.getDataCacheSize();
                    final Long newTotal = totalSize + cacheSize;
                    System.currentTimeMillis();
                    if (listener != null) {
                        if(!ContextCheckUtil.canExec(context)){
                            return null;
                        }
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)) {
                                    listener.onScanning(context, finalCount, finalCount+1, 100, cacheSize, newTotal, leftoverJunk);
                                }
                            }
                        });
                    }
                    totalSize = totalSize + cacheSize;
                }

                final long longSize = totalSize;
                final int finalV = version;
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && ContextCheckUtil.canExec(context)) {
                            listener.onScanned(context, finalV, longSize, junks);
                        }
                    }
                });
                return junks;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return junks;
        } else {
            if (listener != null) {
                if(!ContextCheckUtil.canExec(context)){
                    return null;
                }
                listener.onScanned(context, 0, 0L, new ArrayList<AppJunk>());
            }
            return new ArrayList<>();
        }
    }

}
