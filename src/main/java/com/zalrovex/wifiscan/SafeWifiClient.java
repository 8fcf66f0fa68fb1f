/*
 * Polls nearby Wi-Fi networks and hands each result list to a callback. Builder collects the
 * context, token, device id and timeouts; the constructor keeps some as fields and persists token,
 * timeouts and device id through DataUtils. wifiScan cancels any current WifiScanTask and starts a
 * new one, which calls update repeatedly on the handler's thread. update runs performWiFiScan and
 * passes the list to the registered SafeWifiCallBack, so setSafeWifiCallBack must come before
 * wifiScan. stop cancels the current task.
 */
package com.zalrovex.wifiscan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.zalrovex.data.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SafeWifiClient {

    public Context context;

    public String token;

    public String deviceId;

    public SafeWifiCallBack callBack;

    public WifiScanTask scanTask;

    public Handler handler;

    public SafeWifiClient(Builder builder) {
        context = builder.context;
        this.token = builder.token;
        this.deviceId = builder.deviceId;
        this.handler = builder.handler;
        // The two timeouts are not kept as fields; they exist here only as values written through
        // DataUtils.
        DataUtils.saveStringValue(context, "client_token", token);
        DataUtils.saveIntValue(builder.context, "client_connection_timeout", builder.connectionTimeout);
        DataUtils.saveIntValue(builder.context, "client_socket_timeout", builder.socketTimeout);
        DataUtils.saveStringValue(builder.context, "client_device_id", builder.deviceId);
    }


    public static String getVersion() {
        return "4.1.14.20181212";
    }

    public static class Builder {
        public Context context;
        public String token;
        public String deviceId;
        /**
         * Builder has no setters for the timeouts, so these defaults of 5000 and 7000 are stored
         * unless the public fields are assigned directly.
         */
        public int connectionTimeout = 5000;
        public int socketTimeout = 7000;
        /**
         * A Handler built without a Looper binds to the creating thread's Looper, so the Builder
         * must be created on a thread that has one; every scan and callback then runs on that
         * thread.
         */
        public Handler handler = new Handler();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SafeWifiClient build() {
            return new SafeWifiClient(this);
        }
    }


    public void wifiScan() {
        // Cancelling first keeps at most one task posted; the old task's scheduled flag turns
        // false, so it does not repost itself.
        stop();
        // The WifiScanTask constructor posts itself with a 1 ms delay, so the first update runs
        // almost at once.
        scanTask = new WifiScanTask(this, handler);
    }

    public void setSafeWifiCallBack(SafeWifiCallBack callBack){
        this.callBack = callBack;
    }

    public void update() {
        // callBack is not checked, so it must have been set through setSafeWifiCallBack before the
        // first update.
        callBack.onWifiUpdate(performWiFiScan(context));
    }

    /**
     * scanTask stays assigned after cancelling; a later wifiScan replaces it.
     */
    public void stop(){
        if(scanTask!=null){
            scanTask.cancel();
        }
    }


    // 执行wifi 扫描操作；

    public  List<WifiData> performWiFiScan(Context context) {
        ArrayList<WifiData> wifiData = new ArrayList<>();
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> savedNetworks;
        List<ScanResult> wifiList;
        Collections.emptyList();
        wm.getConnectionInfo();

        // Without fine location permission an empty list comes back before saved networks are read
        // or a scan is requested.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return new ArrayList<WifiData>();
        }

        savedNetworks = wm.getConfiguredNetworks();
        // Maps each saved SSID with its quotes stripped to its pre-shared key, or to "" when there
        // is none, e.g. a saved open network "Cafe" maps to "".
        Map<String, String> saved = new HashMap<String, String>();
        if (savedNetworks != null) {
            for (int i = 0; i < savedNetworks.size(); i++) {
                WifiConfiguration config = savedNetworks.get(i);
                if (config.preSharedKey == null)
                    saved.put(config.SSID.replace("\"", ""), "");
                else
                    saved.put(config.SSID.replace("\"", ""), config.preSharedKey);
            }
        }

        try {
            if (!wm.isWifiEnabled()) {
                wm.setWifiEnabled(true);
            }
            // If the scan request is refused, the still empty list is returned.
            if (!wm.startScan()) {
                return wifiData;
            }
            // Scans finish asynchronously, so these are the latest available results, which can
            // predate the startScan call just made.
            wifiList = wm.getScanResults();
            wifiData = new ArrayList<>();
            for (ScanResult s : wifiList) {
                WifiData result = new WifiData();
                result.setSSID(s.SSID);
                result.setBSSID(s.BSSID);
                result.setSpeed(0);
                result.setEncryption(s.capabilities);
                // Buckets the raw dBm level into 0 to 4, higher meaning stronger;
                // WifiData.compareTo sorts on this bucket.
                result.setSignalStrength(WifiManager.calculateSignalLevel(s.level, 5));
                result.setIP("");
                result.setCapabilities(s.capabilities);
                // Only a capabilities string of exactly "[ESS]" counts as not safe; e.g.
                // "[WPA2-PSK-CCMP][ESS]" gives true.
                result.setState(!s.capabilities.equals("[ESS]"));
                result.setSavedSecured(false);
                // The map keys are unquoted like ScanResult.SSID, so savedSecured becomes true
                // only for a saved network whose stored key is non-empty.
                if (saved.get(s.SSID) != null)
                    result.setSavedSecured(!saved.get(s.SSID).isEmpty());
                // Blank SSIDs are shown as "***"; this runs after the saved-network lookup, which
                // used the raw SSID.
                if (s.SSID == null || s.SSID.trim().equals(""))
                    result.setSSID("***");
                result.setFrequency(s.frequency);
                result.setLevel(s.level);
                wifiData.add(result);
            }
            // Orders by SSID, then BSSID; Collections.sort is stable, so the following sort by
            // signal strength keeps this order among equal strengths.
            Collections.sort(wifiData, new Comparator<WifiData>() {
                @Override
                public int compare(WifiData o1, WifiData o2) {
                    int result = o1.getSSID().compareTo(o2.getSSID());
                    if (result == 0)
                        result = o1.getBSSID().compareTo(o2.getBSSID());
                    return result;
                }
            });
            Collections.sort(wifiData);
        } catch (Exception ex) {
            return wifiData;
        }

        return wifiData;
    }

}
