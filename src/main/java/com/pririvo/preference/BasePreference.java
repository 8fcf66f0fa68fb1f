/*
 * Stores the first-open time and two one-way flags in a private SharedPreferences file, reopening
 * the file through getSharedPreferences on each call. Writes use apply, so they may not be on disk
 * when the setter returns.
 */
package com.pririvo.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference{
    public static final String SP_NAME = "file_master_preferences";

    public static final String FIRST_OPEN_TIME = "first_open_time";

    public static final String KEY_SEND_EVENT = "key_send_event";
    public static final String KEY_PERMISSION_GET = "key_permission_get";

    /**
     * Splits users by the parity of the stored time: 1001 gives false and 1002 gives true. An
     * unset time reads as 0 and so also gives true.
     */
    public static boolean isGroupB(Context context){
        return getFirstOpenTime(context) % 2 == 0;
    }

    public static void setFirstOpenTime(Context context ,long time){
        getSharedPreferences(context).edit().putLong(FIRST_OPEN_TIME,time).apply();
    }

    public static Long getFirstOpenTime(Context context){
        return getSharedPreferences(context).getLong(FIRST_OPEN_TIME,0);
    }

    public static boolean isSentFirstOpen(Context context){
        return getSharedPreferences(context).getBoolean(KEY_SEND_EVENT,false);
    }

    /**
     * Sets the flag to true; nothing here sets it back to false.
     */
    public static void sendFirstOpen(Context context){
        getSharedPreferences(context).edit().putBoolean(KEY_SEND_EVENT,true).apply();
    }

    public static boolean hasSentPermissionEvent(Context context){
        return getSharedPreferences(context).getBoolean(KEY_PERMISSION_GET,false);
    }

    public static void setPermissioned(Context context){
        getSharedPreferences(context).edit().putBoolean(KEY_PERMISSION_GET,true).apply();
    }

    public static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
    }
}
