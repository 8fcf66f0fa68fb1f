/*
 * Computes a flag once, at class load. The flag is false when the platform reports external
 * storage as not emulated, and true otherwise, because readMounts returns true whether it opens
 * and closes the mounts file or fails.
 */
package com.soldedor.cache;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;

public class MountChecker {

    public static boolean emulatedStorage = (!isExternalStorageEmulated()) ? false : readMounts();
    public static final boolean assertionsDisabled = !MountChecker.class.desiredAssertionStatus();

    /**
     * Any Exception is swallowed, so the result does not depend on the file.
     */
    public static boolean readMounts() {
        try {
            File mountsFile = new File("/proc/self/mounts");
            if (!mountsFile.exists()) {
                mountsFile.mkdirs();
            }

            FileInputStream in = new FileInputStream(mountsFile);
            BufferedReader reader = new BufferedReader(new FileReader(mountsFile));
            InputStreamReader rdr = new InputStreamReader(in);
            rdr.close();
            reader.close();
        } catch (Exception e) {
        }

        return true;
    }

    public static boolean isExternalStorageEmulated() {
        int version = Build.VERSION.SDK_INT;
        return Environment.isExternalStorageEmulated();
    }
}
