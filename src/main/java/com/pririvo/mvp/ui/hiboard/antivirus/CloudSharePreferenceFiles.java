package com.pririvo.mvp.ui.hiboard.antivirus;

import android.content.Context;

import java.util.Set;

/**
 * Preferences of the antivirus screen.
 */
public class CloudSharePreferenceFiles {
    public static final String PREFS_NAME = "cloud_scan_prefs";
    public static final String KEY_WHITE_LIST = "white_list";

    /**
     * Packages the user chose to trust; the scan does not list them. Null when none were chosen.
     */
    public static Set<String> getWhiteList(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getStringSet(KEY_WHITE_LIST, null);
    }
}
