package com.valrinor.filemanager.utils;

import android.content.Context;
import android.os.Environment;

import b.b.k.o;

public class SettingHelper {

    public static void setHiddenFile(Context context, boolean show) {
        // QUERY_CONTAIN_HIDDEN_FILE reads this key to decide whether dot-paths are filtered out.
        o.j_2.b(context, "show_hidden_files", Boolean.valueOf(show));
    }

    public static boolean showHiddenFile(Context context) {
        return o.j_2.a(context, "show_hidden_files", Boolean.valueOf(false));
    }

    public static void setNotifyFile(Context context, boolean notify) {
        o.j_2.b(context, "notify_new_file", Boolean.valueOf(notify));
    }

    public static boolean showNotifyFile(Context context) {
        return o.j_2.a(context, "notify_new_file", Boolean.valueOf(false));
    }

    /**
     * defPath is the public Downloads directory, passed with the cloud_download_path key.
     */
    public static String getCloudDownloadPath(Context c) {
        String defPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        return o.j_2.a(c, "cloud_download_path", defPath);
    }
}
