/*
 * Loads the four saved credentials into the AuthState fields when constructed, and writes each id
 * and password pair back whenever its setter changes it, so the fields and the file stay in step.
 */
package app.transfer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AuthState whose device and user credentials survive a restart, in the preferences file
 * "paprika_auth". The access token is kept in memory only.
 */
public class PersistentAuthState extends AuthState {

    public SharedPreferences preferences;

    public PersistentAuthState(Context context) {
        preferences = context.getSharedPreferences("paprika_auth", Context.MODE_PRIVATE);
        // Keys that were never written read as null, so on a first run all four fields start null.
        deviceId = preferences.getString("device_id", null);
        devicePassword = preferences.getString("device_password", null);
        userId = preferences.getString("user_id", null);
        userPassword = preferences.getString("user_password", null);
    }

    @Override
    public void setDeviceCredentials(String id, String password) {
        // The in-memory state is updated first. apply writes to disk later, but later reads come
        // from the fields that are already set.
        super.setDeviceCredentials(id, password);
        preferences.edit().putString("device_id", id).putString("device_password", password).apply();
    }

    @Override
    public void setUserCredentials(String id, String password) {
        super.setUserCredentials(id, password);
        // The id and password go into one edit, so they are saved together.
        preferences.edit().putString("user_id", id).putString("user_password", password).apply();
    }
}
