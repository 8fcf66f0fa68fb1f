// Stand-in for the OneDrive Android SDK's ClientException (not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
