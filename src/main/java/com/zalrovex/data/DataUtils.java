/*
 * Static helpers that read and write typed values in one private SharedPreferences file, opened by
 * name on every call. Getters return the caller's default when the key is absent. Every save uses
 * commit(), which writes synchronously before returning. The region is stored as an int under
 * "client_region", and saveRegionValue and getRegionValue use the same mapping.
 */
package com.zalrovex.data;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtils {

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static float getFloatValue(Context context, String key, float defValue) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        return sp.getFloat(key, defValue);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static long getLongValue(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    public static Region getRegionValue(Context context, int defValue) {
        // defValue applies only when no region has been saved, so defValue 1 on a fresh install
        // yields CHN.
        int intValue = getIntValue(context, "client_region", defValue);
        // Stored 1 maps to CHN. Any other number, including 0 and unexpected values such as 5,
        // maps to INTL.
        if (intValue == 1) {
            return Region.CHN;
        } else if (intValue == 0) {
            return Region.INTL;
        } else {
            return Region.INTL;
        }
    }

    public static String getStringValue(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit() blocks until the write is on disk, so frequent saves on the main thread stall
        // it.
        editor.commit();
    }

    /**
     * The boxed Float is unboxed by putFloat, so a null value throws NullPointerException.
     */
    public static void saveFloatValue(Context context, String key, Float value) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void saveIntValue(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveLongValue(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveRegionValue(Context context, Region value) {
        // CHN is saved as 1. INTL and null are saved as 0, which getRegionValue reads back as
        // INTL.
        int intValue = 0;
        if (Region.CHN == value) {
            intValue = 1;
        } else if (Region.INTL == value) {
            intValue = 0;
        }
        saveIntValue(context, "client_region", intValue);
    }

    public static void saveStringValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("trustlook_cloudscan_sdk_shared_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
