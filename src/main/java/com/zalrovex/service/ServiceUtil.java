package com.zalrovex.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zalrovex.Utility;

/**
 * Adds location-permission checks to Utility's helpers. Each check returns true only when that
 * exact permission is granted to the process making the current IPC call, or to this app when
 * there is none.
 */
public class ServiceUtil extends Utility {

    @SuppressLint("WrongConstant")
    public static boolean canAccessCoarseLocation(Context context) {
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @SuppressLint("WrongConstant")
    public static boolean canAccessFineLocation(Context context) {
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
