/*
 * Receives the sorted WifiData list each time SafeWifiClient.update runs.
 */
package com.zalrovex.wifiscan;

import java.util.List;

public interface SafeWifiCallBack {
    void onWifiUpdate(List<WifiData> m);
}
