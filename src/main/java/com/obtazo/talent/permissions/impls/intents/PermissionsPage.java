package com.obtazo.talent.permissions.impls.intents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obtazo.talent.permissions.SystemProperties;
import com.obtazo.talent.permissions.proto.Starter;

/**
 * Opens the page where the user grants this app's permissions: the vendor permission editor on
 * MIUI and Flyme when it exists, else the system app-details page.
 */
public final class PermissionsPage {

    public static void goPermissionPage(Starter starter, int requestCode) {
        Activity activity = starter.getActivity();
        String packageName = activity.getPackageName();
        Intent intent = null;
        if (SystemProperties.isXiaoMiPhone()) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", packageName);
        } else if (SystemProperties.isMeizuPhone()) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", packageName);
        }
        if (!SystemProperties.isIntentAvailable(intent, activity)) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        }
        starter.startActivityForResult(intent, requestCode);
    }
}
