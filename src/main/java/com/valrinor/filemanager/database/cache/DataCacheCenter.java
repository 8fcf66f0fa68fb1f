package com.valrinor.filemanager.database.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.valrinor.filemanager.models.StoreObject;

/**
 * Keeps the last storage analysis as JSON in its own preferences file, one entry per key, so the
 * storage screen can draw it before a new scan ends.
 */
public class DataCacheCenter {
    private static final String PREF_CACHE = "data_cache";

    public static void saveDataStoreCache(Context context, StoreObject storeObject, String key) {
        context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(storeObject)).apply();
    }

    /**
     * Null when nothing was saved under key.
     */
    public static StoreObject getStoreObjectFromCache(Context context, String key) {
        String json = context.getSharedPreferences(PREF_CACHE, Context.MODE_PRIVATE).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, StoreObject.class);
    }
}
