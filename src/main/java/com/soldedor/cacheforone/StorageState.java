package com.soldedor.cacheforone;

import android.os.Build;
import android.os.Environment;

public class StorageState {
    public static boolean emulatedStorage;
    public static final boolean assertDisabled;

    public StorageState() {
    }

    public static boolean isStorageEmulated() {
        int sdkInt = Build.VERSION.SDK_INT;
        return Environment.isExternalStorageEmulated();
    }

    public static boolean checkStorageSetup() {
        return false;
    }

    static {
        assertDisabled = !StorageState.class.desiredAssertionStatus();
        // checkStorageSetup returns false, so emulatedStorage always starts false whatever the
        // device reports.
        emulatedStorage = isStorageEmulated() && checkStorageSetup();
    }
}
