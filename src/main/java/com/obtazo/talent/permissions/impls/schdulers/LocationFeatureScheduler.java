/*
 * Handles LOCATION_HARDWARE by opening the system location source settings for a result under
 * requestId, where the user can turn location on; no runtime prompt is shown.
 */
package com.obtazo.talent.permissions.impls.schdulers;

import android.content.Context;
import android.content.Intent;

import com.obtazo.talent.permissions.Chain;
import com.obtazo.talent.permissions.proto.FeaturePermissionScheduler;
import com.obtazo.talent.permissions.proto.Starter;

public class LocationFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        // Exact string match on the permission name.
        return "android.permission.LOCATION_HARDWARE".equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestId) {
        starter.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                requestId);
    }
}
