/*
 * Opens the screen where the user can grant this app WRITE_SETTINGS. It first targets the app's
 * own page of the manage-write-settings screen. When no activity resolves that intent it opens the
 * app's details page instead; either way the screen is started for a result under requestId.
 */
package com.obtazo.talent.permissions.impls.features;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obtazo.talent.permissions.Chain;
import com.obtazo.talent.permissions.proto.FeaturePermissionScheduler;
import com.obtazo.talent.permissions.proto.Starter;

import common.support.logging.util.LogMessageBuilder;

public class WriteSettingsFeatureScheduler implements FeaturePermissionScheduler {
    @Override
    public boolean matchFeature(Context context, String permission) {
        return Manifest.permission.WRITE_SETTINGS.equals(permission);
    }

    @Override
    public void scheduleRequestPermission(Starter starter, Chain chain, int requestId) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        Activity activity = starter.getActivity();
        // The data URI is "package:" followed by the activity's package name, which points the
        // screen at this app.
        intent.setData(Uri.parse(LogMessageBuilder.begin("package:").append(activity.getPackageName()).toString()));
        // The fallback is taken only when resolveActivity finds no handler for the write-settings
        // action.
        if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
            startActivity(starter, intent, requestId);
        } else {
            // Uri.fromParts builds the same package: scheme URI for the app details screen.
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.getPackageName(), null));
            startActivity(starter, intent, requestId);
        }
    }

    public static void startActivity(Starter starter, Intent intent, int requestId) {
        starter.startActivityForResult(intent, requestId);
    }
}
