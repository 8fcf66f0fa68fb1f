/*
 * Reads and writes three user settings through CommonUtils.AppUtils: whether hidden files show
 * (off by default), whether new files trigger a notification (on by default), and the folder for
 * cloud downloads.
 */
package com.valrinor.filemanager.utils;

import android.content.Context;
import android.os.Environment;

import app.core.utils.CommonUtils;

public class SettingHelper {

    public static void setHiddenFile(Context context, boolean show) {
        CommonUtils.AppUtils.put(context, "show_hidden_files", Boolean.valueOf(show));
    }

    public static boolean showHiddenFile(Context context) {
        return CommonUtils.AppUtils.get(context, "show_hidden_files", Boolean.valueOf(false));
    }

    public static void setNotifyFile(Context context, boolean notify) {
        CommonUtils.AppUtils.put(context, "notify_new_file", Boolean.valueOf(notify));
    }

    public static boolean showNotifyFile(Context context) {
        return CommonUtils.AppUtils.get(context, "notify_new_file", Boolean.valueOf(true));
    }

    /**
     * The default, the public Downloads folder, is computed on every call, and any stored value
     * overrides it.
     */
    public static String getCloudDownloadPath(Context c) {
        String defPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        return CommonUtils.AppUtils.get(c, "cloud_download_path", defPath);
    }
}
