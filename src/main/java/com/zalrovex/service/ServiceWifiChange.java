/*
 * Turns a Wi-Fi connection change into a WifiData broadcast to this app. It reads the current SSID
 * and looks up that network's security capabilities in the latest scan results; a network counts
 * as secured when its capabilities are neither empty nor only "[ESS]". The static
 * isNetworkAvailable helper separately reports whether any active network is connected.
 */
package com.zalrovex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.zalrovex.wifiscan.WifiData;

import java.util.List;

public class ServiceWifiChange extends IntentService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The system instantiates IntentServices through the no-argument constructor; the name labels
     * the worker thread.
     */
    public ServiceWifiChange() {
        super("ServiceWifiChange");
    }

    public ServiceWifiChange(String name) {
        super(name);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents without this extra, or with a disconnected state, produce no broadcast.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if (networkInfo != null && networkInfo.isConnected()) {
            WifiData wifiData = new WifiData();

            WifiManager wifiManager = (WifiManager) ServiceWifiChange.this.getSystemService(Context.WIFI_SERVICE);
            // The SSID usually comes back wrapped in quotes, for example "Home" with quote marks,
            // while ScanResult.SSID has none, hence the stripped copy used for matching.
            String ssid = wifiManager.getConnectionInfo().getSSID();

            if (ssid != null) {
                String name = ssid.replace("\"", "");
                // Stays empty when no scan result matches, and an empty value does not count as
                // secured below.
                String encryption = "";
                List<ScanResult> scanResults = wifiManager.getScanResults();

                if (scanResults != null) {
                    for (ScanResult result : scanResults) {
                        // The first matching scan result wins; if several access points share the
                        // name, only that one's capabilities are used.
                        if (result.SSID.equals(name)) {
                            encryption = result.capabilities;
                            break;
                        }
                    }
                }

                // The stored SSID keeps its quotes; only the matching step used the stripped name.
                wifiData.setSSID(ssid);
                // An open network only advertises "[ESS]"
                wifiData.setState(!encryption.isEmpty() && !encryption.equals("[ESS]"));
                wifiData.setEncryption(encryption);

                Intent i = new Intent("com.zalrovex.cloudscan.SAFE_WIFI");
                i.setPackage(getPackageName());
                i.putExtra("SafeWifiResult", wifiData);
                i.putExtra("AppId", getPackageName());
                sendBroadcast(i);
            }
        }
    }
}
