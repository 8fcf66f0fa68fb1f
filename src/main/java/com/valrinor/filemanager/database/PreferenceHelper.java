/*
 * Reads and writes simple key-value settings through SharedPreferences. The instance boolean
 * methods use the file named by mNamePreferences and reopen it from the given context on each
 * call. The static string, int and long methods use the default shared preferences of the passed
 * context instead. The shared instance from getInstances is built without a context, so its
 * sharedPreferences field stays null until a boolean method assigns it.
 */
package com.valrinor.filemanager.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * Created on the first call to getInstances.
     */
    public static PreferenceHelper mInstances;
    public static String mNamePreferences = "FileManager_v1";
    public Context mContext;
    public SharedPreferences sharedPreferences;


    /**
     * Opens a file named after the package. The boolean methods below replace this field with the
     * mNamePreferences file.
     */
    public PreferenceHelper(Context context) {
        this.mContext = context;
        sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public PreferenceHelper() {

    }

    public static PreferenceHelper getInstances() {
        if (mInstances == null) {
            mInstances = new PreferenceHelper();
        }
        return mInstances;
    }

    public void setBooleanSPR(String key, boolean value, Context context) {
        sharedPreferences = context.getSharedPreferences(mNamePreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background. The static setters use commit, which writes
        // synchronously.
        editor.apply();
    }

    public boolean getBooleanSPR(String key, boolean defaultValue, Context context) {
        sharedPreferences = context.getSharedPreferences(mNamePreferences, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }


    /**
     * Returns the literal string "false" both when the context is null and when the key is unset,
     * so callers compare against that text rather than null.
     */
    public static String getStringKey(String key, Context context) {
        if (context == null) {
            return "false";
        }
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getString(key, "false");
    }

    public static void saveStringSPR(String key, String value, Activity activity_main) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(activity_main);
        SharedPreferences.Editor edit = pre.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void setIntSPR(String key, int value, Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pre.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getInt(String key, Context context, int def) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getInt(key, def);
    }


    public static void setLongSPR(String key, long value, Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pre.edit();
        edit.putLong(key, value);
        edit.commit();
    }


    /**
     * Defaults to 15000 when the key has never been saved.
     */
    public static long getLong(String key, Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        return pre.getLong(key, 15000);
    }

}
