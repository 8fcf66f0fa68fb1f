/*
 * Adds device and user authentication to BaseTask: authenticate() makes sure the shared AuthState
 * holds an access token by registering the device, requesting a device token, optionally logging
 * the user in and then updating device details. All DeviceTask instances share one AuthState,
 * created on the first construction, so a token obtained by one task serves the others.
 * configure() hands the HTTP client the API key, the task start time and that AuthState, and the
 * client's responseCode is checked for 401 after a failed request.
 */
package app.transfer;

import android.content.Context;
import android.provider.Settings;

import app.device.DeviceInfo;
import d.i.b.a.session.JsonHttpClient;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceTask extends BaseTask {

    public String pushId;
    public String profileName;
    /**
     * Created once, under the AuthState.class lock in the constructor, and each task's authState
     * points to it.
     */
    public static AuthState sharedAuthState;
    public AuthState authState;
    public String oneSignalId;

    public int getResponseCode() {
        return listener.responseCode;
    }

    /**
     * Sends the profile and push ids with device info to device/create, then stores the returned
     * id and password, each null when the response lacks it.
     */
    private void registerDevice() throws IOException, JSONException {
        DeviceInfo deviceInfo = DeviceInfo.from(context);
        JSONObject request = new JSONObject();
        request.put("profile_name", profileName);
        request.put("push_id", pushId);
        request.put("onesignal_id", oneSignalId);

        JSONObject response = listener.request(new URL(baseUrl, "device/create"), request, deviceInfo);
        String deviceId = response.optString("device_id", null);
        String password = response.optString("password", null);
        authState.setDeviceCredentials(deviceId, password);
        notifyStatus(STAGE_PREPARING, STATE_PREPARING_DEVICE_ID, deviceId);
    }

    @Override
    public final void configure(JsonHttpClient client) {
        listener = client;
        client.appKey = apiKey;
        client.taskTime = startTime;
        client.credentials = authState;
    }

    /**
     * Sends the same request body as registerDevice, but to device/update; the response is not
     * read.
     */
    public final void updateDevice() throws IOException, JSONException {
        DeviceInfo deviceInfo = DeviceInfo.from(context);
        JSONObject request = new JSONObject();

        request.put("profile_name", profileName);
        request.put("push_id", pushId);
        request.put("onesignal_id", oneSignalId);

        listener.request(new URL(baseUrl, "device/update"), request, deviceInfo);
    }

    /**
     * Waits up to 30 seconds for the shared lock; on a timeout or interrupt it carries on without
     * the lock, and it unlocks only if it got the lock. The loop body runs at most once and uses
     * break to skip all work when a token already exists.
     */
    public void authenticate() throws IOException, JSONException {
        boolean hasLock = false;
        try {
            hasLock = authState.lock.tryLock(30, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            while (true) {
                if (authState.accessToken != null) {
                    break;
                }
                if (authState.deviceId == null) {
                    registerDevice();
                    fetchDeviceToken();
                }
                else {
                    // For a known device, a 401 from fetchDeviceToken clears the credentials and
                    // the token, so the null check below leads to registering again. Example: the
                    // stored id is rejected, device/create returns a new id, and the second fetch
                    // gets the token.
                    fetchDeviceToken();
                    if (authState.accessToken == null) {
                        registerDevice();
                        fetchDeviceToken();
                    }
                }
                // A user login replaces the device token with the user's token when the response
                // contains access_token.
                if (authState.userId != null) {
                    try {
                        try {
                            JSONObject request = new JSONObject();
                            request.put("user_id", authState.userId);
                            request.put("password", authState.userPassword);
                            JSONObject response = listener.request(new URL(baseUrl, "auth/user"), request);
                            if (response.has("access_token")) {
                                authState.accessToken = response.getString("access_token");
                                notifyStatus(STAGE_PREPARING, STATE_PREPARING_AUTH_TOKEN, authState.accessToken);
                            }
                        }
                        catch (IOException e) {
                            // A 401 drops the stored user credentials so that later passes stop
                            // retrying them; the TaskException is caught below, which leaves the
                            // device token in place.
                            if (listener.responseCode == 401) {
                                getClass().getName();
                                authState.setUserCredentials(null, null);
                                throw new TaskException(STATE_SERVER_AUTHENTICATAION_FAILED, e.getMessage());
                            }
                            throw e;
                        }
                    }
                    catch (TaskException e) {
                        // rejected user credentials are cleared and otherwise ignored
                    }
                }
                // Runs whenever a token was missing, after any registration or login.
                updateDevice();
                break;
            }
        }
        finally {
            if (hasLock) {
                authState.lock.unlock();
            }
        }
    }
    
    /**
     * Sends the platform ANDROID_ID as device_uid, and a response without access_token leaves the
     * token null. A 401 clears the device id, password and token and returns normally so that
     * authenticate() can register again; other failures propagate.
     */
    private void fetchDeviceToken() throws IOException, JSONException {
        try {
            JSONObject request = new JSONObject();
            request.put("device_uid", Settings.Secure.getString(context.getContentResolver(), "android_id"));

            JSONObject response = listener.request(new URL(baseUrl, "auth/device"), request);
            if (response.has("access_token")) {
                authState.accessToken = response.getString("access_token");
                notifyStatus(STAGE_PREPARING, STATE_PREPARING_AUTH_TOKEN, authState.accessToken);
            }
        }
        catch (IOException e) {
            if (listener.responseCode == 401) {
                authState.setDeviceCredentials(null, null);
                authState.accessToken = null;
                return;
            }
            throw e;
        }
    }

    /**
     * The class lock keeps two tasks constructed at the same time from creating two shared states.
     */
    public DeviceTask(Context context) {
        super(context);
        synchronized (AuthState.class) {
            if (sharedAuthState == null) {
                sharedAuthState = new PersistentAuthState(context);
            }
        }
        authState = sharedAuthState;
    }

    @Override
    public String describeCode(int code) {
        switch (code) {
        case STATE_PREPARING_DEVICE_ID: return "PREPARING_UPDATED_DEVICE_ID";
        case STATE_PREPARING_AUTH_TOKEN: return "PREPARING_UPDATED_AUTH_TOKEN";
        case STATE_REQUIRED_LOGIN: return "ERROR_REQUIRED_LOGIN";
        case STATE_SERVER_AUTHENTICATAION_FAILED: return "ERROR_SERVER_AUTHENTICATAION";
        case STAGE_PREPARING: return "PREPARING";
        default: return super.describeCode(code);
        }
    }
}
