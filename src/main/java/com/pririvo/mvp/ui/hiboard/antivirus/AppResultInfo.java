package com.pririvo.mvp.ui.hiboard.antivirus;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One flagged app in the antivirus result list; its name and icon are read from the installed
 * package through the context of CloudScanManager, which the screen creates first.
 */
public class AppResultInfo {
    public final String packageName;
    public final int score;

    public AppResultInfo(String packageName, int score) {
        this.packageName = packageName;
        this.score = score;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getScore() {
        return score;
    }

    /**
     * The app's label, or its package name once it is no longer installed.
     */
    public String getAppName() {
        PackageManager packageManager = CloudScanManager.sInstance.context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * The app's icon, or null once it is no longer installed.
     */
    public Drawable getAppIcon() {
        try {
            return CloudScanManager.sInstance.context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
