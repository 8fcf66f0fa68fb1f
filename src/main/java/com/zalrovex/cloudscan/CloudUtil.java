package com.zalrovex.cloudscan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalrovex.data.Region;

public class CloudUtil {

    /**
     * Name of the manifest meta-data that carries the app's key for the scan service.
     */
    public static final String API_KEY_META_DATA = "TRUSTLOOK_API_KEY";

    /**
     * System property that points the client at another server, e.g. "http://127.0.0.1:8890".
     */
    public static final String SERVER_PROPERTY = "zalrovex.cloudscan.server";

    /**
     * The key the app declares in its manifest, or null when it declares none.
     */
    public static String getTrustlookApiKey(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(API_KEY_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getServerUrl(Region region) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            return server;
        }
        return region == Region.CHN ? "https://api.trustlook.cn" : "https://api.trustlook.com";
    }
}
