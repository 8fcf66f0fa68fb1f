/*
 * Reads and writes the remote ad-display time in shared preferences under "KEY_TIME_SHOW_AD",
 * using the application context, so the value fetched by RemoteConfig stays available to the rest
 * of the app.
 */
package com.valrinor.filemanager.config;

import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.database.PreferenceHelper;

import debug.log.AppLogger;

public class RemoteUtils {
    public static long getRemoteTimeShowAd() {
        return PreferenceHelper.getLong("KEY_TIME_SHOW_AD"
                , DocumentsApplication.getAppContext());
    }

    public static void setRemoteTimeShowAd(long timeShowAd) {
        AppLogger.log("setRemoteTimeShowAd :: " + timeShowAd);
        PreferenceHelper.setLongSPR("KEY_TIME_SHOW_AD", timeShowAd
                , DocumentsApplication.getAppContext());
    }
}
