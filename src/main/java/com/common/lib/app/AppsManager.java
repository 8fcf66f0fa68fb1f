/*
 * Keeps a shared cache of installed packages keyed by package name and passes package add, update
 * and remove events on to registered callbacks. getInstance builds one instance, preferring
 * AppsManagerVL and falling back to AppsManagerV16 if its constructor throws. The cache fills
 * lazily: getPackageInfoMap calls find, which clears the map and lets the subclass refill it
 * through onAppAdd. Each event updates the cache before notifying callbacks, and each map is
 * guarded by locking on the map itself.
 */
package com.common.lib.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.common.lib.config.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 已安装应用管理类
 */
@SuppressLint("WrongConstant")
public abstract class AppsManager {

    /**
     * Volatile so that the double-checked locking in getInstance does not hand another thread a
     * half-built instance.
     */
    public static volatile AppsManager sInstance;
    public final Map<String, PackageInfo> mPackageInfoMap = new HashMap<>();
    public final Map<Callback, PackageFilter> mCallbacks = new HashMap<>();

    public static AppsManager getInstance() {
        if (null == sInstance) {
            synchronized (AppsManager.class) {
                if (null == sInstance) {
                    Context context = GlobalConfig.getInstance().getGlobalContext();
                    int sdk = Build.VERSION.SDK_INT;
                    try {
                        // Any exception from the VL constructor, such as its NullPointerException
                        // when a service or the profile list is missing, selects AppsManagerV16
                        // instead.
                        sInstance = new AppsManagerVL(context.getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        sInstance = new AppsManagerV16(context.getApplicationContext());
                    }
                }
            }
        }
        return sInstance;
    }

    public PackageManager mPm;

    public AppsManager(Context context) {
        mPm = context.getPackageManager();
    }

    /**
     * Clears and refills under one lock, so other threads never see old and new entries mixed.
     * Returns false when nothing was found.
     */
    public boolean find() {
        synchronized (mPackageInfoMap) {
            mPackageInfoMap.clear();
            onFindPackageInfoList();
        }
        return isFind();
    }

    /**
     * 寻找已安装列表,VL 和 V16 不同
     */
    public abstract void onFindPackageInfoList();

    public boolean isFind() {
        synchronized (mPackageInfoMap) {
            return !mPackageInfoMap.isEmpty();
        }
    }

    /**
     * Loads the cache on first use, or retries when it is empty, and returns null if it stays
     * empty. A package is kept when isFilter returns true: with three cached packages and a filter
     * accepting one, the result holds that one. The result is always a new map, so changing it
     * leaves the cache alone.
     */
    public Map<String, PackageInfo> getPackageInfoMap(PackageFilter filter) {
        if (isFind() || find()) {
            synchronized (mPackageInfoMap) {
                Map<String, PackageInfo> map;
                if (filter != null) {
                    map = new HashMap<>();
                    for (Map.Entry<String, PackageInfo> entry : mPackageInfoMap.entrySet()) {
                        if (null == entry) {
                            continue;
                        }
                        String key = entry.getKey();
                        PackageInfo packageInfo = entry.getValue();
                        if (filter.isFilter(key, packageInfo)) {
                            map.put(key, packageInfo);
                        }
                    }
                } else {
                    map = mPackageInfoMap;
                }
                return new HashMap<>(map);
            }
        }
        return null;
    }

    /**
     * With null info the package is looked up. If it is not installed, nothing is cached or
     * notified, while other lookup failures cache a bare PackageInfo holding only the name.
     * isNotify is false during a scan.
     */
    public void onAppAdd(String packageName, PackageInfo packageInfo, boolean isNotify) {
        if (null == packageInfo) {
            try {
                packageInfo = mPm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null == packageInfo) {
            packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
        }
        synchronized (mPackageInfoMap) {
            mPackageInfoMap.put(packageName, packageInfo);
        }
        if (isNotify) {
            synchronized (mCallbacks) {
                // Callbacks run while mCallbacks is locked, so they must not register or
                // unregister here. A null filter passes every package.
                for (Map.Entry<Callback, PackageFilter> entry : mCallbacks.entrySet()) {
                    Callback callback = entry.getKey();
                    PackageFilter filter = entry.getValue();
                    if (null == filter || filter.isFilter(packageName, packageInfo)) {
                        callback.onAppAdd(packageName, packageInfo);
                    }
                }
            }
        }
    }

    /**
     * Unlike onAppAdd, a package that is not found is still cached as a bare PackageInfo, and
     * callbacks always run.
     */
    public void onAppUpdate(String packageName, PackageInfo packageInfo) {
        if (null == packageInfo) {
            try {
                packageInfo = mPm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (null == packageInfo) {
            packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
        }
        synchronized (mPackageInfoMap) {
            mPackageInfoMap.put(packageName, packageInfo);
        }
        synchronized (mCallbacks) {
            for (Map.Entry<Callback, PackageFilter> entry : mCallbacks.entrySet()) {
                Callback callback = entry.getKey();
                PackageFilter filter = entry.getValue();
                if (null == filter || filter.isFilter(packageName, packageInfo)) {
                    callback.onAppUpdate(packageName, packageInfo);
                }
            }
        }
    }

    /**
     * packageInfo may be null, as AppsManagerVL passes it, so filters must handle a null info.
     */
    public void onAppRemove(String packageName, PackageInfo packageInfo) {
        synchronized (mPackageInfoMap) {
            mPackageInfoMap.remove(packageName);
        }
        synchronized (mCallbacks) {
            for (Map.Entry<Callback, PackageFilter> entry : mCallbacks.entrySet()) {
                Callback callback = entry.getKey();
                PackageFilter filter = entry.getValue();
                if (null == filter || filter.isFilter(packageName, packageInfo)) {
                    callback.onAppRemove(packageName, packageInfo);
                }
            }
        }
    }

    /**
     * Registering the same callback again replaces its filter.
     */
    public void registerCallback(Callback callback, PackageFilter filter) {
        if (null != callback) {
            synchronized (mCallbacks) {
                mCallbacks.put(callback, filter);
            }
        }
    }

    public void unregisterCallback(Callback callback) {
        if (null != callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }
    }

}
