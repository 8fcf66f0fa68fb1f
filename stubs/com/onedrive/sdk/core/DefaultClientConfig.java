// Stand-in for the OneDrive Android SDK's DefaultClientConfig (not served here; see extensions/OneDriveClient):
// the authenticator plus a logger that writes to logcat at Debug level.
package com.onedrive.sdk.core;

import android.util.Log;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;

public abstract class DefaultClientConfig implements IClientConfig {

    public static IClientConfig createWithAuthenticator(final IAuthenticator authenticator) {
        final ILogger logger = new ILogger() {
            private LoggerLevel level = LoggerLevel.Error;

            @Override
            public void setLoggingLevel(LoggerLevel level) {
                this.level = level;
            }

            @Override
            public void logDebug(String message) {
                if (level == LoggerLevel.Debug) Log.d("OneDriveSDK", message);
            }
        };
        return new DefaultClientConfig() {
            @Override
            public IAuthenticator getAuthenticator() {
                return authenticator;
            }

            @Override
            public ILogger getLogger() {
                return logger;
            }
        };
    }
}
