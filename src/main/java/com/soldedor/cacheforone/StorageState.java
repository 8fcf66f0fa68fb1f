/*
 * Decides once, when the class loads, whether external storage is emulated and the MountChecker
 * mount-table check also succeeds, keeping the answer in emulatedStorage.
 */
package com.soldedor.cacheforone;

import android.os.Build;
import android.os.Environment;

import com.soldedor.cache.MountChecker;

public class StorageState {
    public static boolean emulatedStorage;
    public static final boolean assertDisabled;

    public StorageState() {
    }

    public static boolean isStorageEmulated() {
        int sdkInt = Build.VERSION.SDK_INT;
        return Environment.isExternalStorageEmulated();
    }

    /**
     * Reads the mount table, as the cache engine's MountChecker does.
     */
    public static boolean checkStorageSetup() {
        return MountChecker.readMounts();
    }

    static {
        assertDisabled = !StorageState.class.desiredAssertionStatus();
        // && skips reading the mount table when storage is not emulated.
        emulatedStorage = isStorageEmulated() && checkStorageSetup();
    }
}
