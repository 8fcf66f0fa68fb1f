package com.zaldalia.setting;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.valrinor.filemanager.R;

/**
 * The start screen's settings: its primary color is the app's.
 */
public class SettingsActivity {

    public static int getPrimaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }
}
