/*
 * Reads connectivity from ConnectivityManager's active network. isNetworkAvailable says whether
 * that network is connected, and getNetType maps it to one of the NET_* codes. Both go through
 * getActiveNetwork, which gives null when the service is missing, so both then report no network.
 */
package com.pririvo.mvp.ui.hiboard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network.
 */
public class NetWorkUtil {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_OTHER = 3;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * NET_NONE without a connection, else NET_WIFI, NET_MOBILE or NET_OTHER.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected yet counts as NET_NONE.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NET_MOBILE;
        }
        // Any other connected type, for example ethernet or a VPN, falls here.
        return NET_OTHER;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
