/*
 * Looks up an installed package's uid and sums its storage footprint through StorageStatsManager
 * on the default storage volume.
 */
package com.pririvo.app.utils;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.storage.StorageManager;

import java.io.IOException;

public class AppSizeUtils {
    public static int getUid(Context context, String packagenName) {
        PackageManager mPackageManager = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            //使用指定的包名获取应用信息
            appInfo = mPackageManager.getApplicationInfo(packagenName, PackageManager.GET_META_DATA);
            //返回固定应用的uid
            return appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package is not installed; getAppSizeO then passes this -1 on as the
        // uid.
        return -1;
    }

    /**
     * Needs API 26 for StorageStatsManager. Sums the code and data bytes (data includes cache) of the app's uid,
     * and returns 0 if the query throws IOException.
     */
    public static long getAppSizeO(Context context, ApplicationInfo info) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        try {
            // Stats are queried per uid, so packages that share a uid report their sizes combined.
            StorageStats stats = storageStatsManager.queryStatsForUid(StorageManager.UUID_DEFAULT, getUid(context, info.packageName));
            //应用安装包内存
            long appSize = stats.getAppBytes();
            //应用缓存内存
            long cacheSize = stats.getCacheBytes();
            //应用文件内存
            long dataSize = stats.getDataBytes();
            // e.g. 40 MB of code plus 120 MB of data returns 160 MB; cache is not added a second
            // time.
            return appSize + dataSize;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
