package com.pririvo.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.model.entity.TaskInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed user apps that can be stopped: not this app, not system apps, not apps that
 * are already in the stopped state, not apps on the boost whitelist, and only apps that can be
 * launched.
 */
public class TargetTaskFetcher {

    public static List<TaskInfo> getTaskCanbeStop(Context context) {
        List<TaskInfo> tasks = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Set<String> running = getRunningPackages(context);
        Set<String> whiteList = Preferences.getWhiteList(context, Preferences.BOOST_WHITE_LIST);
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (app.packageName.equals(context.getPackageName())
                    || (app.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
                    || (app.flags & ApplicationInfo.FLAG_STOPPED) != 0
                    || whiteList.contains(app.packageName)
                    || pm.getLaunchIntentForPackage(app.packageName) == null) {
                continue;
            }
            tasks.add(new TaskInfo(app.packageName, app.loadLabel(pm).toString(), app.loadIcon(pm),
                    running.contains(app.packageName) ? 0 : 1));
        }
        return tasks;
    }

    public static int getTaskCanbeStopApps(Context context) {
        return getTaskCanbeStop(context).size();
    }

    /**
     * Packages with a process or service that this app may see running.
     */
    private static Set<String> getRunningPackages(Context context) {
        Set<String> packages = new HashSet<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return packages;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        packages.add(pkg);
                    }
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                packages.add(service.service.getPackageName());
            }
        }
        return packages;
    }
}
