/*
 * Checks and requests the storage and account permissions through the AndroidX compat helpers.
 * Results arrive in the calling Activity's onRequestPermissionsResult, which tells them apart by
 * request code.
 */
package com.valrinor.filemanager.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests the runtime permissions of the file manager. The storage request comes back
 * as request 1003, the accounts request as 1010.
 */
public class CheckPermissions {
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static CheckPermissions instance;

    /**
     * The single instance is created on first use and reused after that.
     */
    public static CheckPermissions getInstant() {
        if (instance == null) {
            instance = new CheckPermissions();
        }
        return instance;
    }

    /**
     * Both read and write storage must be granted; the first one missing returns false.
     */
    public Boolean checkAccessStoragePermission(Context context) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1003);
    }

    public boolean checkGetAccountsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestGetAccountPermission(Context context) {
        // context must be an Activity, because the cast throws ClassCastException for any other
        // Context.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.GET_ACCOUNTS}, 1010);
    }
}
