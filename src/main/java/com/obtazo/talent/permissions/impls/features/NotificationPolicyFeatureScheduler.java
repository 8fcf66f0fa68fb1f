/*
 * Routes the notification-policy access permission to the system settings screen for that access.
 * The screen is started for a result under requestId so the caller can check again once it
 * returns.
 */
package com.obtazo.talent.permissions.impls.features;

import android.content.Context;
import android.content.Intent;

import com.obtazo.talent.permissions.Chain;
import com.obtazo.talent.permissions.proto.FeaturePermissionScheduler;
import com.obtazo.talent.permissions.proto.Starter;

public class NotificationPolicyFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        // Exact string match; any other permission is left to the other schedulers in the list.
        return "android.permission.ACCESS_NOTIFICATION_POLICY".equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestId) {
        Intent navigateSettings = new Intent();
        navigateSettings.setAction(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
        starter.startActivityForResult(navigateSettings, requestId);
    }
}
