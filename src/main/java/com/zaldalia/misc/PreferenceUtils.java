package com.zaldalia.misc;

import android.preference.PreferenceManager;

import com.valrinor.filemanager.DocumentsApplication;

/**
 * Writes the app's default preferences without a Context at hand.
 */
public class PreferenceUtils {

    public static void set(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(DocumentsApplication.getAppContext()).edit()
                .putBoolean(key, value).apply();
    }
}
