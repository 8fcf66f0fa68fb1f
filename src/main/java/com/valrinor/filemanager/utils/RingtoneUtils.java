/*
 * Sets a file as the ringtone through ActionWithFileHelper and checks whether the app may change
 * system settings, opening the grant screen when it may not.
 */
package com.valrinor.filemanager.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.valrinor.filemanager.controller.ActionWithFileHelper;

public class RingtoneUtils {

    public static void setRingtone(Activity activity, String input,
                                   ActionWithFileHelper actionWithFileHelper) {

        actionWithFileHelper.setRingtoneAtFile(activity, input);
    }

    /**
     * Returns true when writing system settings is allowed, which is always the case below M;
     * otherwise it opens this app's grant screen, returns false, and the result later arrives
     * under REQUEST_CODE_GRANT_WRITE_SETTINGS_PERMISSION.
     */
    public static boolean checkSystemWritePermission(Activity activity, String src) {
        boolean settingCanWrite = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingCanWrite = Settings.System.canWrite(activity);
        }

        if (!settingCanWrite) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, Constants.REQUEST_CODE_GRANT_WRITE_SETTINGS_PERMISSION);
            return false;
        }
        return true;
    }
}
