/*
 * Tracks how many times each feature has been used, keeping one integer counter per feature name
 * in a private SharedPreferences file. onUsed reads the current count and writes it back plus one.
 * isUsed and getUseCount read the same key.
 */
package com.pririvo.mvp.ui.hiboard.usestate;

import android.content.Context;
import android.content.SharedPreferences;

public enum Features {
    FUNCTION_HIBOARD("hiboard"),
    FUNCTION_DRAWER("drawer"),
    FUNCTION_SLIDE_DESKTOP("slide_desktop"),
    FUNCTION_WEATHER("weather"),
    FUNCTION_THEME_STORE("theme_store"),
    FUNCTION_GESTURE("gesture"),
    FUNCTION_ONE_KEY_BOOST("one_key_boost"),
    FUNCTION_HIBOARD_MODEL("hiboard_model"),
    FUNCTION_RATING_DIALOG("rating_dialog"),
    FUNCTION_BOOST("boost");

    public String mFunctionName;

    Features(String functionName) {
        mFunctionName = functionName;
    }

    public void onUsed(Context context) {
        UseFunctionStateSp.addUsedFeatureCount(context, mFunctionName);
    }

    public boolean isUsed(Context context) {
        return getUseCount(context) > 0;
    }

    public int getUseCount(Context context) {
        return UseFunctionStateSp.getUsedFeatureCount(context, mFunctionName);
    }

    /**
     * True only while all six checked features (hiboard, drawer, gesture, slide desktop, theme
     * store, weather) have a zero count; the other four constants are not consulted.
     */
    public static boolean isFirstInadvertently(Context c) {
        return !Features.FUNCTION_HIBOARD.isUsed(c)
                && !Features.FUNCTION_DRAWER.isUsed(c)
                && !Features.FUNCTION_GESTURE.isUsed(c)
                && !Features.FUNCTION_SLIDE_DESKTOP.isUsed(c)
                && !Features.FUNCTION_THEME_STORE.isUsed(c)
                && !Features.FUNCTION_WEATHER.isUsed(c);
    }

    public static class UseFunctionStateSp {
        public static final String SP_NAME = "use_feature_state";

        public static SharedPreferences getSp(Context c) {
            return c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }

        public static void addUsedFeatureCount(Context context, String featureName) {
            // commit writes the incremented value synchronously before returning, so a following
            // read sees it.
            getSp(context).edit().putInt(featureName, getUsedFeatureCount(context, featureName) + 1).commit();
        }

        public static int getUsedFeatureCount(Context context, String featureName) {
            // A key that was never written reads as zero, so a feature never recorded counts as
            // unused.
            return getSp(context).getInt(featureName, 0);
        }
    }
}
