/*
 * Lists launcher activities through the LauncherApps system service and wraps each one in
 * LauncherActivityInfoCompat. There is one instance per process, created lazily from the
 * application context under the class lock. The user argument is a UserHandleCompat, such as one
 * returned by UserManagerCompat.getUserProfiles.
 */
package com.pririvo.mvp.ui.hiboard.apps.compat;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities the launcher shows, per user profile.
 */
public class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;
    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppsCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The launcher activities of packageName (of every package when null) for the user.
     */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user) {
        List<LauncherActivityInfoCompat> list = new ArrayList<>();
        // Without the service the result is an empty list, never null.
        if (mLauncherApps == null) {
            return list;
        }
        // user must be non-null, because its wrapped handle is read here.
        for (LauncherActivityInfo info : mLauncherApps.getActivityList(packageName, user.mUser)) {
            list.add(new LauncherActivityInfoCompat(info));
        }
        return list;
    }
}
