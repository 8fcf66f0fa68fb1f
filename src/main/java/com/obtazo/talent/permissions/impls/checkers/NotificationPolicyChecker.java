package com.obtazo.talent.permissions.impls.checkers;

import android.Manifest;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.obtazo.talent.permissions.proto.PermissionChecker;

public class NotificationPolicyChecker implements PermissionChecker {
    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        // Answers ACCESS_NOTIFICATION_POLICY requests with whether notifications are enabled for
        // this app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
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
