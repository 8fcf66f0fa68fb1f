/*
 * Wraps a platform LauncherActivityInfo and forwards the component name and application info to
 * it. The constructor is package-private, so LauncherAppsCompat is what creates these.
 */
package com.pririvo.mvp.ui.hiboard.apps.compat;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;

/**
 * One launcher activity of an app.
 */
public class LauncherActivityInfoCompat {
    private final LauncherActivityInfo mInfo;

    LauncherActivityInfoCompat(LauncherActivityInfo info) {
        mInfo = info;
    }

    public ComponentName getComponentName() {
        return mInfo.getComponentName();
    }

    public ApplicationInfo getApplicationInfo() {
        return mInfo.getApplicationInfo();
    }
}
