// Stand-in for the OneDrive Android SDK's ItemCollectionRequestBuilder (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

public class ItemCollectionRequestBuilder {
    private final ItemRequestBuilder parent;

    ItemCollectionRequestBuilder(ItemRequestBuilder parent) {
        this.parent = parent;
    }

    public ItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(parent);
    }

    /** The child of this folder with that name (the SDK's id-or-name addressing). */
    public ItemRequestBuilder byId(String name) {
        return new ItemRequestBuilder(parent.client, parent.id, name);
    }
}
