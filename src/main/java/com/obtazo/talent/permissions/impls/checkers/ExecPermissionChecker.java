package com.obtazo.talent.permissions.impls.checkers;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;

import java.io.File;

/**
 * Checks a permission by doing what it guards, for ROMs whose checkSelfPermission answers granted
 * while the operation is refused. Permissions without such a probe ask the system.
 */
public final class ExecPermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        try {
            switch (permission) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_EXTERNAL_STORAGE: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return DefaultPermissionChecker.checkBySystem(context, permission);
                    }
                    File probe = new File(Environment.getExternalStorageDirectory(), ".perm_probe_" + context.getPackageName());
                    return (probe.exists() || probe.createNewFile()) && probe.delete();
                }
                case Manifest.permission.READ_CONTACTS: {
                    Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                            null, null, null, null);
                    if (cursor == null) {
                        return false;
                    }
                    cursor.close();
                    return true;
                }
                case Manifest.permission.CAMERA: {
                    Camera camera = Camera.open();
                    if (camera != null) {
                        camera.release();
                    }
                    return true;
                }
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION: {
                    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (manager == null) {
                        return false;
                    }
                    manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    return !Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                            || DefaultPermissionChecker.checkBySystem(context, permission);
                }
                default:
                    return DefaultPermissionChecker.checkBySystem(context, permission);
            }
        } catch (Throwable refused) {
            // SecurityException, or the ROM failing the operation.
            return false;
        }
    }
}
