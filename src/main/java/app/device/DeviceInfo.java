package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public String osType = "android";

    public DeviceInfo() {}

    /**
     * Subclasses call this first so os_type is always written.
     */
    public void addToJson(JSONObject obj) throws JSONException {
        obj.put("os_type", osType);
    }
}
