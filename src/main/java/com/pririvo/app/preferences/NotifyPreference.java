/*
 * Static helpers over one private SharedPreferences file. A boolean flag starts false and becomes
 * true once onClickNotifySettings runs. An int style is read with STYLE_BLACK as the fallback, and
 * no method in this class writes that style key.
 */
package com.pririvo.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotifyPreference {

    public static final String SP_NAME = "launcher_notify_config";

    public static final String KEY_NOTIFY_STYLE = "NOTIFY_STYLE";
    public static final String KEY_CLICKED_NOTIFY_SETTINGS = "CLICKED_NOTIFY_SETTINGS";

    public static SharedPreferences getSp(Context c) {
        return c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Source retention means only lint checks use this IntDef; at runtime the style is a plain
     * int.
     */
    @IntDef({NOTIFY_STYLE.STYLE_BLACK, NOTIFY_STYLE.STYLE_WHITE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NOTIFY_STYLE {

        int STYLE_WHITE = 0;

        int STYLE_BLACK = 1;
    }

    public static boolean clickedNotifySettings(Context c) {
        return getSp(c).getBoolean(KEY_CLICKED_NOTIFY_SETTINGS, false);
    }

    public static void onClickNotifySettings(Context c) {
        // apply() commits to memory at once and writes to disk asynchronously, so a following read
        // in the same process already sees true.
        getSp(c).edit().putBoolean(KEY_CLICKED_NOTIFY_SETTINGS, true).apply();
    }


    @SuppressWarnings("unused")
    public static int getNotifyStyleType(Context c) {
        return getSp(c).getInt(KEY_NOTIFY_STYLE, NOTIFY_STYLE.STYLE_BLACK);
    }
}
