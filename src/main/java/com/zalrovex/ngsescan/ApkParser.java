package com.zalrovex.ngsescan;

public class ApkParser {

    /**
     * A native method that is implemented by the 'apkparser' native library,
     * which is packaged with this application.
     *
     * @param filePath is the path where file is stored to be parsed
     */
    public static native float[] parseApk(String filePath);

    // Used to load the 'apkparser' library on application startup.
    static {
        // Runs once on first use of this class, before parseApk can reach native code.
        System.loadLibrary("apkparser");
    }
}
