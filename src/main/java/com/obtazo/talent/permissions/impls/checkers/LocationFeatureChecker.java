/*
 * Treats LOCATION_HARDWARE as satisfied when the GPS provider is switched on, with priority 60.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.obtazo.talent.permissions.proto.PermissionChecker;

public class LocationFeatureChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        // Below API 26 the answer is always true; from there, a missing LocationManager gives
        // false and otherwise the GPS provider's enabled state decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true;
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service != null ? service.isProviderEnabled(LocationManager.GPS_PROVIDER) : false;
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return Manifest.permission.LOCATION_HARDWARE.equals(permission);
    }

    @Override
    public int priority() {
        return 60;
    }
}
