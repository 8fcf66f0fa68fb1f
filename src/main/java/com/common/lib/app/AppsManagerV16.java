/*
 * Feeds AppsManager's onAppAdd, onAppUpdate and onAppRemove from two sources: one bulk pass over
 * the installed packages in onFindPackageInfoList, and a broadcast receiver registered in the
 * constructor for later package changes. The receiver passes a null PackageInfo, while the bulk
 * pass hands over the PackageInfo it already has.
 */
package com.common.lib.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

/**
 * Fallback when LauncherApps is not available: the installed package list, kept current by the
 * package added, removed and changed broadcasts.
 */
public class AppsManagerV16 extends AppsManager {

    public Context mContext;

    public AppsManagerV16(Context context) {
        super(context);
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The data is a package URI, so its scheme-specific part is the bare package name.
                // For example, "package:org.example.app" yields "org.example.app".
                Uri data = intent.getData();
                String packageName = data == null ? null : data.getSchemeSpecificPart();
                if (packageName == null) {
                    return;
                }
                // An update arrives as REMOVED then ADDED, both with EXTRA_REPLACING.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    // The ADDED half of an update is reported as an update, not as a new app.
                    if (replacing) {
                        onAppUpdate(packageName, null);
                    } else {
                        // The third argument is true here and false in the bulk pass below.
                        onAppAdd(packageName, null, true);
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    // The REMOVED half of an update is ignored, so an app being updated is never
                    // dropped and added again.
                    if (!replacing) {
                        onAppRemove(packageName, null);
                    }
                } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                    onAppUpdate(packageName, null);
                }
            }
        }, filter);
    }

    @Override
    public void onFindPackageInfoList() {
        // If getInstalledPackages throws, the stack trace is printed, list stays null and nothing
        // is added.
        List<PackageInfo> list = null;
        try {
            list = mPm.getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            return;
        }
        for (PackageInfo info : list) {
            // Null entries and entries with no package name are skipped.
            if (info != null && info.packageName != null) {
                onAppAdd(info.packageName, info, false);
            }
        }
    }
}
