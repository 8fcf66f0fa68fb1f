// Stand-in for the OneDrive Android SDK's ILogger (not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.logger;

public interface ILogger {
    void setLoggingLevel(LoggerLevel level);

    void logDebug(String message);
}
