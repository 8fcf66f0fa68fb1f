// Stand-in for the OneDrive Android SDK's DriveRequest (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class DriveRequest {
    private final OneDriveClient client;

    DriveRequest(OneDriveClient client) {
        this.client = client;
    }

    public void get(ICallback<Drive> callback) {
        client.run("GET drive", callback, () -> new Drive(client.driveJson()));
    }
}
