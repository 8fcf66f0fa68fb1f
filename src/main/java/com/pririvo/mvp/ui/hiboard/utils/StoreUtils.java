/*
 * Forwards store requests to the shared DownloadAppManager instance. goStoreSearchTrustlook passes
 * the fixed package name in TRUST_LOOK_APP_PKG together with the caller's title.
 */
package com.pririvo.mvp.ui.hiboard.utils;

import android.content.Context;

import com.common.lib.gpmanager.DownloadAppManager;

public class StoreUtils {
    public static final String TRUST_LOOK_APP_PKG = "com.trustlook.antivirus";

    public static void goStoreSearchApp(Context context,String packageName,String title){
        DownloadAppManager.getInstance().downloadApp(context, packageName, title);
    }
    public static void goStoreSearchTrustlook(Context context,String title){
        goStoreSearchApp(context,TRUST_LOOK_APP_PKG, title);
    }

}
