package com.obtazo.talent.permissions.impls.features;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.obtazo.talent.permissions.Chain;
import com.obtazo.talent.permissions.SystemProperties;
import com.obtazo.talent.permissions.impls.intents.PermissionsPage;
import com.obtazo.talent.permissions.proto.FeaturePermissionScheduler;
import com.obtazo.talent.permissions.proto.Starter;

public class FloatWindowFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestId) {
        // From M the overlay screen of this app; before M, and on Meizu (whose overlay switch is
        // an AppOps one, see LowPermissionOverLayerChecker), the app's permission page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SystemProperties.isMeizuPhone()) {
            starter.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + starter.getActivity().getPackageName())), requestId);
        } else {
            PermissionsPage.goPermissionPage(starter, requestId);
        }
    }
}
