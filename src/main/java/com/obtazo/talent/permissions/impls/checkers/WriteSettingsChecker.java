/*
 * Handles WRITE_SETTINGS with priority 60 by asking Settings.System whether this app may modify
 * system settings.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obtazo.talent.permissions.proto.PermissionChecker;

public class WriteSettingsChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        // Below API 23 the result is always true and canWrite is not called.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    @Override
    public int priority() {
        return 60;
    }
}
