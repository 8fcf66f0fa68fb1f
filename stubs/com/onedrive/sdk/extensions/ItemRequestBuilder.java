// Stand-in for the OneDrive Android SDK's ItemRequestBuilder (not served here; see OneDriveClient): an item named
// by its id, or by its name inside a parent folder (getChildren().byId(name)).
package com.onedrive.sdk.extensions;

public class ItemRequestBuilder {
    final OneDriveClient client;
    final String id;
    final String childName;

    ItemRequestBuilder(OneDriveClient client, String id, String childName) {
        this.client = client;
        this.id = id;
        this.childName = childName;
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(this);
    }

    public ItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(this);
    }

    public ItemCopyRequestBuilder getCopy(String name, ItemReference parentReference) {
        return new ItemCopyRequestBuilder(this, name, parentReference);
    }

    public ItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(this);
    }
}
