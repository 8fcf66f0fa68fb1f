// Stand-in for the OneDrive Android SDK's LoggerLevel (not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.logger;

public enum LoggerLevel {
    Error,
    Debug
}
