/*
 * Wraps Firebase Remote Config in a lazily created shared instance. The constructor sets a
 * 3600-second minimum fetch interval and only logs any failure. fetch() records its start time,
 * then fetches and activates the remote values. On success it copies "last_time_show_ad" into
 * preferences through RemoteUtils, where the rest of the app reads it.
 */
package com.valrinor.filemanager.config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import debug.log.AppLogger;

public class RemoteConfig {
    public static RemoteConfig remoteConfig;
    public FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Wall-clock time in milliseconds at which the latest fetch() began.
     */
    public long timeMillisecondsFirst = 0;
    public long timeMillisecondsTwo = 0;

    public RemoteConfig() {
        try {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            // The settings are applied asynchronously, and the returned task is not awaited.
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static RemoteConfig getInstance() {
        if (remoteConfig == null) {
            remoteConfig = new RemoteConfig();
        }
        return remoteConfig;
    }

    public void fetch() {
        // The timestamp is taken before the request starts, so it marks when the fetch was issued,
        // not when it finished.
        timeMillisecondsFirst = System.currentTimeMillis();
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    AppLogger.log("fetch");
                    firebaseRemoteConfig.fetchAndActivate();
                    // Firebase returns 0 for a key with no remote or default value, so in that
                    // case 0 is what gets stored.
                    RemoteUtils.setRemoteTimeShowAd(firebaseRemoteConfig.getLong("last_time_show_ad"));
                }

            }
        });
    }

}
