/*
 * Answers the overlay permission query for devices on Android M or later that are not Meizu
 * phones, using the platform's Settings.canDrawOverlays check.
 */
package com.obtazo.talent.permissions.impls.checkers.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.obtazo.talent.permissions.SystemProperties;
import com.obtazo.talent.permissions.proto.PermissionQuery;

public class AtLeastMOverLayerChecker implements PermissionQuery {
    @Override
    public boolean hasPermission(Context context, String permission, int flag) {
        return Settings.canDrawOverlays(context);
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flag) {
        // Meizu is excluded even on M and later, so LowPermissionOverLayerChecker, which matches
        // any Meizu phone, answers for those.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SystemProperties.isMeizuPhone();
    }
}
