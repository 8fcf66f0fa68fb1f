/*
 * Implements the installed-app cache on top of LauncherApps, covering every user profile returned
 * by UserManager. The constructor throws NullPointerException when a required service or the
 * profile list is missing, and getInstance uses that to fall back to another implementation. It
 * then subscribes to LauncherApps so that package added, changed and removed events feed onAppAdd,
 * onAppUpdate and onAppRemove. onFindPackageInfoList scans launcher activities across all profiles
 * to fill the cache.
 */
package com.common.lib.app;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;

import java.util.List;

@SuppressLint("WrongConstant")
public class AppsManagerVL extends AppsManager {

    public LauncherApps mLauncherApps;
    public UserManager mUserManager;
    public PackageManager mPm;
    public List<UserHandle> mUsers;
    public Context mContext;

    public AppsManagerVL(Context context) {
        super(context);
        mContext = context;
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        mPm = mContext.getPackageManager();
        mLauncherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (null == mPm || null == mUserManager || null == mLauncherApps) {
            throw new NullPointerException("初始化异常");
        }
        // The profile list is read once here, so profiles added later are neither scanned nor
        // checked on removal.
        mUsers = mUserManager.getUserProfiles();
        if (null == mUsers) {
            throw new NullPointerException("users 为空");
        }
        mLauncherApps.registerCallback(new LauncherApps.Callback() {
            @Override
            public void onPackageAdded(String packageName, UserHandle user) {
                // Info is looked up afresh and callbacks are notified.
                AppsManagerVL.this.onAppAdd(packageName, null, true);
            }

            @Override
            public void onPackageRemoved(String packageName, UserHandle user) {
                // No package info is passed on removal, so callbacks and filters get null.
                // The entry stays while another profile still has launcher activities for the package.
                for (UserHandle other : mUsers) {
                    if (!other.equals(user)) {
                        List<LauncherActivityInfo> remaining = mLauncherApps.getActivityList(packageName, other);
                        if (null != remaining && !remaining.isEmpty()) {
                            return;
                        }
                    }
                }
                AppsManagerVL.this.onAppRemove(packageName, null);
            }

            @Override
            public void onPackageChanged(String packageName, UserHandle user) {
                AppsManagerVL.this.onAppUpdate(packageName, null);
            }

            // Batch availability events are ignored, so packages becoming available or unavailable
            // leave the cache unchanged.
            @Override
            public void onPackagesAvailable(String[] packageName, UserHandle user, boolean replacing) {

            }

            @Override
            public void onPackagesUnavailable(String[] packageName, UserHandle user, boolean replacing) {

            }
        });
    }

    @Override
    public void onFindPackageInfoList() {
        List<LauncherActivityInfo> list = null;
        for(UserHandle user:mUsers){
            try {
                list = mLauncherApps.getActivityList(null,user);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == list) {
                continue;
            }

            if (list.isEmpty()) {
                continue;
            }

            for (LauncherActivityInfo mApplicationInfo : list) {
                if (null == mApplicationInfo) {
                    continue;
                }
                ComponentName componentName = mApplicationInfo.getComponentName();
                if (null == componentName) {
                    continue;
                }
                String packageName = componentName.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                // isNotify false keeps the full scan from firing per-package callbacks.
                onAppAdd(packageName, null, false);
            }
        }

    }
}
