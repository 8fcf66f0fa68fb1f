/*
 * Builds a snapshot of the device's current network for reporting to a server, then writes it into
 * a JSON object next to the inherited os_type. detectNetwork fills the fields in a fixed order. It
 * first checks for an active network, then gathers non-loopback IPv4 addresses from every
 * interface. It then adds Wi-Fi details when the network is Wi-Fi, and finally asks
 * LocalServerTransfer for a free port. addToJson reads those same public fields, so an instance
 * from the early returns serializes with only defaults.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.net.transfer.LocalServerTransfer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkDeviceInfo extends DeviceInfo {
  public String networkType;
  public String bssid;
  public String[] ipAddresses;
  /**
   * Stays 8080 for a default-constructed instance or an early return; otherwise it is replaced by
   * LocalServerTransfer.findFreePort.
   */
  public int listenPort = 8080;

  public static NetworkDeviceInfo detectNetwork(Context context) {
    NetworkDeviceInfo info = new NetworkDeviceInfo();

    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    // With no connectivity service or no active network, the type, BSSID and addresses all stay
    // null.
    if (conn == null) {
      return info;
    }

    android.net.NetworkInfo netInfo = conn.getActiveNetworkInfo();
    if (netInfo == null) {
      return info;
    }

    // Collect IPs
    List<String> ips = new ArrayList<>();
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
           en.hasMoreElements();) {
        NetworkInterface nif = en.nextElement();
        for (Enumeration<InetAddress> enIp = nif.getInetAddresses(); enIp.hasMoreElements();) {
          InetAddress inet = enIp.nextElement();
          // Only non-loopback IPv4 addresses are kept; an exception while enumerating keeps
          // whatever was collected before it.
          if (inet instanceof Inet4Address && !inet.isLoopbackAddress()) {
            ips.add(inet.getHostAddress());
          }
        }
      }
    } catch (Exception e) {
      // ignore
    }

    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
      info.networkType = "wifi";
      info.bssid = wifiInfo.getBSSID();
      // Wi-Fi IP is given as a little-endian int
      int ipInt = wifiInfo.getIpAddress();
      // The int holds the first octet in its low byte, so 0x0100A8C0 gives the bytes C0, A8, 00,
      // 01, which is 192.168.0.1.
      byte[] addr = new byte[] {(byte) (ipInt & 0xff), (byte) (ipInt >> 8 & 0xff), (byte) (ipInt >> 16 & 0xff),
          (byte) (ipInt >> 24 & 0xff)};
      try {
        InetAddress wifiIp = InetAddress.getByAddress(addr);
        String wifiIpStr = wifiIp.getHostAddress();
        // The Wi-Fi address goes to the front so it is listed first in device_ip; it is not added
        // again when enumeration already found it.
        if (wifiIpStr != null && !ips.contains(wifiIpStr)) {
          ips.add(0, wifiIpStr);
        }
      } catch (UnknownHostException e) {
        // getByAddress fails only on an illegal array length, and this array always has four
        // bytes.
        throw new AssertionError();
      }
    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
      info.networkType = "mobile";
    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
      info.networkType = "ethernet";
    }

    info.ipAddresses = ips.toArray(new String[ips.size()]);
    info.listenPort = LocalServerTransfer.findFreePort();
    return info;
  }

  @Override
  public void addToJson(JSONObject obj) throws JSONException {
    super.addToJson(obj);
    // JSONObject.put with a null value removes the key, so network_type and bssid are absent when
    // detection found none.
    obj.put("network_type", networkType);
    obj.put("bssid", bssid);
    obj.put("listen_port", listenPort);
    // device_ip is written only when at least one address was found.
    if (ipAddresses != null && ipAddresses.length > 0) {
      JSONArray arr = new JSONArray();
      for (String ip : ipAddresses) {
        arr.put(ip);
      }
      obj.put("device_ip", arr);
    }
  }
}
