// Stand-in for Firebase Remote Config: there is no Remote Config server here. It acts like a project whose console
// sets no parameters: fetchAndActivate() succeeds without activating anything new (result false), and every getter
// returns the in-code default (Remote Config's static default, 0 for a long, since the app sets no defaults).
// Its Tasks are the served play-services-tasks ones.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(Boolean.FALSE);
    }

    public long getLong(String key) {
        return DEFAULT_VALUE_FOR_LONG;
    }
}
