/*
 * Handles BIND_NOTIFICATION_LISTENER_SERVICE, with priority 60, by checking the system's list of
 * enabled notification listener packages.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.Manifest;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.obtazo.talent.permissions.proto.PermissionChecker;

public class NotificaitonListenerChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        // True only when this app's own package name appears among the enabled listener packages.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(permission);
    }

    @Override
    public int priority() {
        return 60;
    }
}
