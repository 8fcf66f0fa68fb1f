/*
 * Handles ACCESS_NOTIFICATION_POLICY with priority 60, asking NotificationManager for Do Not
 * Disturb access on API 23 and later.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obtazo.talent.permissions.proto.PermissionChecker;

public class NotificationPolicyChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        // Answers ACCESS_NOTIFICATION_POLICY requests with whether Do Not Disturb policy access is
        // granted to this app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 this check is always reported as granted.
            return true;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null NotificationManager yields false instead of calling into it.
        return manager != null && manager.isNotificationPolicyAccessGranted();
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission);
    }

    @Override
    public int priority() {
        return 60;
    }
}
