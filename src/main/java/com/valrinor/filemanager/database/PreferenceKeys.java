/*
 * Constant key names passed to the preference read and write helpers.
 */
package com.valrinor.filemanager.database;

public interface PreferenceKeys {

    String KEY_FIRST_START = "KEY_FIRST_START";
    String KEY_COUNT_BACK = "KEY_COUNT_BACK";
    String KEY_TIME_SHOW_AD = "KEY_TIME_SHOW_AD";
}
