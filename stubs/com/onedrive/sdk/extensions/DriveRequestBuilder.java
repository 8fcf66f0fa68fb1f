// Stand-in for the OneDrive Android SDK's DriveRequestBuilder (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {
    private final OneDriveClient client;

    DriveRequestBuilder(OneDriveClient client) {
        this.client = client;
    }

    public DriveRequest buildRequest() {
        return new DriveRequest(client);
    }

    /** The item with this id ("root" is the top folder). */
    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(client, id, null);
    }
}
