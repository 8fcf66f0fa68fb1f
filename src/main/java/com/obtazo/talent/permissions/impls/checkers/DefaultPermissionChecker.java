/*
 * Fallback checker that matches every permission with the lowest possible priority and combines
 * flags, API level and target SDK into one answer.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.proto.OSCheckerProxy;
import com.obtazo.talent.permissions.proto.PermissionChecker;

public class DefaultPermissionChecker implements PermissionChecker {

    /**
     * Shared helper: true only when the proxy reports PERMISSION_GRANTED.
     */
    public static boolean checkBySystem(Context context, String permission) {
        return OSCheckerProxy.Factory.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        if ((flags & Request.FLAG_ACCURATE_COMPAT) != 0) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return (flags & Request.FLAG_ACCESS_LOW_API) != 0 ? checkBySystem(context, permission) : true;
        } else {
            ApplicationInfo info = context.getApplicationInfo();
            if (info != null) {
                // On API 23 or later, an app targeting below API 23 is reported as granted without
                // asking the system; a null ApplicationInfo skips this step.
                if (info.targetSdkVersion < Build.VERSION_CODES.M) return true;
            }
            return checkBySystem(context, permission);
        }
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return true;
    }

    @Override
    public int priority() {
        return Integer.MIN_VALUE;
    }
}
