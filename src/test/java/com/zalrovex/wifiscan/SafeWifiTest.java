/*
 * Checks Wi-Fi safety reporting with two scan results set in setUp: "Cafe", whose only capability
 * is [ESS] and so has no encryption, and "Home", secured with WPA2. One test runs SafeWifiClient's
 * repeating scan and counts callback updates on the main looper's virtual clock. The other fakes a
 * connection broadcast, runs ServiceWifiChange by hand, and reads the safety broadcast the service
 * sends back.
 */
package com.zalrovex.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zalrovex.service.ServiceWifiChange;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SafeWifiTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() {
        // This leaves getNextStartedService in connectTo with only ServiceWifiChange.
        shadowOf(context).clearStartedServices(); // the Application's own start-up services
        // Only the capability strings tell the two networks apart for safety; the signal levels
        // and frequencies are not checked here.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -70, 2437)));
    }

    @Test
    public void safeWifiScanMarksOpenNetworksUnsafeUntilStopped() {
        // The location permission is granted before the client is built and the scan is started.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SafeWifiClient client = new SafeWifiClient.Builder().setContext(context).setToken("token").setDeviceId("device").build();
        final List<List<WifiData>> updates = new ArrayList<>();
        // Every update list is kept, so the count of updates can be checked on the virtual clock.
        client.setSafeWifiCallBack(updates::add);
        client.wifiScan();
        // 10 ms of virtual time is enough for the first update alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        assertEquals(1, updates.size());
        List<WifiData> networks = updates.get(0);
        assertEquals("Cafe", networks.get(0).getSSID());
        assertFalse(networks.get(0).isSafe());
        assertEquals("Home", networks.get(1).getSSID());
        assertTrue(networks.get(1).isSafe());

        // The client repeats its scan on a timer: exactly one more update arrives in the next 5
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, updates.size());
        client.stop();
        // After stop(), 10 more virtual seconds bring no update, so the timer has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, updates.size());
    }

    @Test
    public void wifiChangeIsBroadcastWithTheNetworksSafety() {
        WifiData cafe = connectTo("Cafe");
        // The connected SSID keeps the quotes the connection info wraps it in, unlike the bare
        // scan-result name, yet it is still matched to the open "Cafe".
        assertEquals("\"Cafe\"", cafe.getSSID());
        assertFalse(cafe.isSafe());
        // no scan result names this network, so nothing says it is secured
        assertFalse(connectTo("Hidden").isSafe());
    }

    private WifiData connectTo(String ssid) {
        // Clearing first makes the indexes below count only this connection's broadcasts.
        shadowOf(context).clearBroadcastIntents();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        // Idling runs the receiver for the state change, which starts ServiceWifiChange.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(ServiceWifiChange.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on this thread, so its broadcast is recorded before
        // the next line runs.
        Robolectric.buildService(ServiceWifiChange.class, started).create().get().onHandleIntent(started);
        // Index 0 is the state-change broadcast sent above; index 1 is the one the service sent.
        Intent safeWifi = shadowOf(context).getBroadcastIntents().get(1);
        assertEquals("com.zalrovex.cloudscan.SAFE_WIFI", safeWifi.getAction());
        return (WifiData) safeWifi.getSerializableExtra("SafeWifiResult");
    }
}
