package app.device;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public String osType = "android";

    public DeviceInfo() {}

    /**
     * The device as the server sees it: its network, addresses and local server port.
     */
    public static DeviceInfo from(Context context) {
        return NetworkDeviceInfo.detectNetwork(context);
    }

    /**
     * Subclasses call this first so os_type is always written.
     */
    public void addToJson(JSONObject obj) throws JSONException {
        obj.put("os_type", osType);
    }
}
