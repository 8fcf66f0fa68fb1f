/*
 * Handles SYSTEM_ALERT_WINDOW checks by taking, on the first call, the first of two
 * device-specific queries whose matchFeature accepts the device, caching it in mQuerier and
 * delegating later calls to it. The M-or-later non-Meizu query is tried before the AppOps one. If
 * neither matches, a plain API-level rule answers instead.
 */
package com.obtazo.talent.permissions.impls.checkers.floatwindow;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obtazo.talent.permissions.proto.PermissionChecker;
import com.obtazo.talent.permissions.proto.PermissionQuery;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowPermissionChecker implements PermissionChecker {

    /**
     * Cache for this instance; it stays null while no query matches, so the search repeats on each
     * call until one does.
     */
    public PermissionQuery mQuerier = null;

    public final List<PermissionQuery> mFloatCheckers = new ArrayList<>();

    public FloatWindowPermissionChecker() {
        mFloatCheckers.add(new AtLeastMOverLayerChecker());
        mFloatCheckers.add(new LowPermissionOverLayerChecker());
    }

    /**
     * LowPermissionOverLayerChecker tests each entry as a substring of the manufacturer string.
     */
    public static String[] featureDevices = new String[]{"HUAWEI", "MEIZU", "OPPO", "QiKU", "360", "VIVO", "XIAOMI"};

    @Override
    public boolean hasPermission(Context context, String permission, int flag) {
        if (mQuerier == null) {
            for (PermissionQuery checker : mFloatCheckers) {
                if (checker.matchFeature(context, permission, flag)) {
                    mQuerier = checker;
                    break;
                }
            }
        }
        if (mQuerier != null) {
            return mQuerier.hasPermission(context, permission, flag);
        }
        // Reached only when no query matched, e.g. an API 22 device from an unlisted maker, where
        // the SDK test alone returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flag) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    @Override
    public int priority() {
        return 0x3c;
    }
}
