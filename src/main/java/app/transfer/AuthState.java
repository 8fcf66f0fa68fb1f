/*
 * Credentials for a device and an optional user, plus the current access token, shared by
 * DeviceTask instances and guarded by lock while they authenticate.
 */
package app.transfer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AuthState {

    public Lock lock = new ReentrantLock();
    public String userId;
    public String deviceId;
    public String userPassword;
    public String devicePassword;
    /**
     * Null means there is no token, and DeviceTask.authenticate() then requests a new one.
     */
    public String accessToken;

    public AuthState(){}

    public AuthState(String id, String password) {
        deviceId = id;
        devicePassword = password;
    }

    public void setDeviceCredentials(String id, String password) {
        deviceId = id;
        devicePassword = password;
    }

    public void setUserCredentials(String id, String password) {
        userId = id;
        userPassword = password;
    }
}
