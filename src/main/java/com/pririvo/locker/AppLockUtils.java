/*
 * Static, stateless helpers that look up package metadata through PackageManager and check one app
 * op through AppOpsManager. No call keeps state for a later one, and none lets a lookup failure
 * escape. A missing package or other exception becomes an empty string, null, a partial count or
 * false, depending on the method, so callers must check those results.
 */
package com.pririvo.locker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.List;

public class AppLockUtils {

    /**
     * Looks up the package with GET_META_DATA and returns the label from getApplicationLabel; an
     * unknown package yields an empty string rather than null.
     */
    public static String getAppNameByPackageName(Context ctx, String pkgName) {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: fall through to the empty name
        }
        return appInfo != null ? pm.getApplicationLabel(appInfo).toString() : "";
    }


    /**
     * Reads this app's own labelRes and loads it as a string resource; any exception, such as a
     * label that getString cannot resolve, returns null instead of a name.
     */
    public static String getAppName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        String appName = "";
        try {
            PackageInfo appInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            int labelRes = appInfo.applicationInfo.labelRes;
            appName = ctx.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return appName;
    }

    /**
     * Returns a Bitmap only when loadIcon gives a BitmapDrawable; any other drawable type makes
     * the cast throw, and that, like an unknown package, is caught and turned into null.
     */
    public static Bitmap getAppIconForBitMap(Context mContext, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            BitmapDrawable drawable = (BitmapDrawable) pm.getApplicationInfo(packageName, 0).loadIcon(pm);
            if (drawable != null) {
                return drawable.getBitmap();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as getAppIconForBitMap, but it returns the Drawable as loaded, so any icon type
     * works; a null package or any exception gives null.
     */
    public static Drawable getAppIcon(Context mcontext, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            PackageManager pm = mcontext.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            return app.loadIcon(pm);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts packages whose ApplicationInfo lacks FLAG_SYSTEM; for example, 120 packages of which
     * 90 are system ones give 30.
     */
    public static int getInstalledAppCounts(Context mContext) {

        int ret = 0;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            long start = System.currentTimeMillis();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            int size = packageInfoList.size();
            for (int i = 0; i < size; i++) {
                int flags = 0;
                try {
                    flags = packageInfoList.get(i).applicationInfo.flags;
                } catch (Exception e) {
                    // If reading one entry's flags throws, the loop stops and the count of entries
                    // seen so far is returned, so the result can be lower than the real total.
                    return ret;
                }
                if (!((flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    ret++;
                }
            }
            // Logs the milliseconds spent on the query and the loop.
            Log.d("xzq", "getInstalledAppCounts: " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * True only when getPackageInfo finds the package; a null, empty or unknown name gives false.
     */
    public static boolean isAppInstalled(Context mContext, final String packageName) {
        PackageInfo packageInfo = null;
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the usage-stats app op for this app's own uid and package. Only MODE_ALLOWED counts
     * as granted, so any other mode, or any exception, yields false.
     */
    public static boolean isStatAccessPermissionSet(Context context) {
        int mAppOpsMode = AppOpsManager.MODE_ERRORED;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            mAppOpsMode = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            if (mAppOpsMode == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
            return (mAppOpsMode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
