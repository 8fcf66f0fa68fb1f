/*
 * Lazily creates one PushPreferences per process, using double-checked locking on the volatile
 * field, and opens the private SharedPreferences file oneboost_push with the application context.
 */
package com.pririvo.mvp.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririvo.CleanApplication;

public class PushPreferences {
    public static volatile PushPreferences preferences = null;
    public static SharedPreferences sharedPreferences;
    public static final String SP_NAME = "oneboost_push";

    public PushPreferences(Context context) {
        // Assigns the static field, so any direct construction replaces the handle that the
        // singleton also uses.
        sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static PushPreferences getInstance() {
        if (preferences == null) {
            synchronized (PushPreferences.class) {
                if (preferences == null) {
                    preferences = new PushPreferences(CleanApplication.getContext());
                }
            }
        }
        return preferences;
    }

}
