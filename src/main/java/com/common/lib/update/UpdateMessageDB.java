/*
 * Keeps the latest update message and per-version skip flags in the same preferences file as
 * IUpdateChannel's show counters. getUpdateMessage rebuilds the stored message and returns null in
 * two cases: the installed app is already at or past its version, or that version was skipped.
 */
package com.common.lib.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.lib.tools.AppUtil;
import com.common.lib.update.message.UpdateMessage;

/**
 * 更新提示相关的信息存储
 */
public final class UpdateMessageDB {

    public static final String SP_NAME = "lib_update_sp";

    public static final String APP_UPDATE_TITLE              = "app_update_title";
    public static final String APP_UPDATE_INFO               = "app_update_info";
    public static final String APP_UPDATE_ACTION             = "app_update_action";
    public static final String APP_UPDATE_VERSION_ANME             = "app_update_version_name";
    public static final String APP_UPDATE_VERSION_CODE             = "app_update_version_code";
    public static final String APP_UPDATE_DOWNLOAD_URL             = "app_update_download_url";
    public static final String APP_UPDATE_GP_URL             = "app_update_gp_url";
    public static final String APP_UPDATE_IS_FORCE             = "app_update_is_force";

    /**
     * Suffixed with the version code, giving one flag per version, for example
     * skip_current_version_13.
     */
    public static final String SKIP_CURRENT_VERSION          = "skip_current_version_";

    public UpdateMessage getUpdateMessage(Context context) {
        //这里需要考虑过滤一下，如果app已经更新到这里的版本了，不显示
        //判断版本的时候，只考虑versionCode吧，versionName可能不可控
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        int versionCode = sp.getInt(APP_UPDATE_VERSION_CODE, 0);
        // When nothing was stored, the code reads as 0, so any installed version code of 0 or more
        // returns null. Example: installed 12 and stored 13 goes on to the skip check, while
        // stored 12 returns null.
        if(AppUtil.getVersionCode(context) >= versionCode) {
            return null;
        }

        UpdateMessage updateMessage = new UpdateMessage.Builder()
                .setTitle(sp.getString(APP_UPDATE_TITLE, ""))
                .setInfo(sp.getString(APP_UPDATE_INFO, ""))
                .setAction(sp.getString(APP_UPDATE_ACTION, ""))
                .setVersionCode(versionCode)
                .setVersionName(sp.getString(APP_UPDATE_VERSION_ANME, ""))
                .setDownloadUrl(sp.getString(APP_UPDATE_DOWNLOAD_URL, ""))
                .setGpUrl(sp.getString(APP_UPDATE_GP_URL, ""))
                .setIsForce(sp.getBoolean(APP_UPDATE_IS_FORCE, false))
                .build();
        //判断一下是否是被跳过的版本
        if(isSkipCurrentVersion(context, updateMessage)) return null;
        return updateMessage;
    }

    public boolean isSkipCurrentVersion(Context context, UpdateMessage message) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SKIP_CURRENT_VERSION + message.getVersionCode(), false);
    }

    public void setSkipCurrentVersion(Context context, UpdateMessage message) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Only this version code is marked, so a later message with a higher code shows again
        // unless it is skipped too.
        sp.edit().putBoolean(SKIP_CURRENT_VERSION + message.getVersionCode(), true).apply();
    }

    public void setUpdateInfo(Context context, UpdateMessage updateMessage) {
        if(updateMessage != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // apply writes in the background. Overwriting the version code means a skip flag left
            // for an older version no longer affects getUpdateMessage.
            sp.edit()
                    .putString(APP_UPDATE_TITLE, updateMessage.getTitle())
                    .putString(APP_UPDATE_INFO, updateMessage.getInfo())
                    .putString(APP_UPDATE_ACTION, updateMessage.getAction())
                    .putInt(APP_UPDATE_VERSION_CODE, updateMessage.getVersionCode())
                    .putString(APP_UPDATE_VERSION_ANME, updateMessage.getVersionName())
                    .putString(APP_UPDATE_DOWNLOAD_URL, updateMessage.getDownloadUrl())
                    .putString(APP_UPDATE_GP_URL, updateMessage.getGpUrl())
                    .putBoolean(APP_UPDATE_IS_FORCE, updateMessage.isForce())
                    .apply();
        }
    }
}
