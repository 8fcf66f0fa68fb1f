// Stand-in for the OneDrive Android SDK's ItemCopyRequestBuilder (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

public class ItemCopyRequestBuilder {
    private final ItemRequestBuilder item;
    private final String name;
    private final ItemReference parentReference;

    ItemCopyRequestBuilder(ItemRequestBuilder item, String name, ItemReference parentReference) {
        this.item = item;
        this.name = name;
        this.parentReference = parentReference;
    }

    public ItemCopyRequest buildRequest() {
        return new ItemCopyRequest(item, name, parentReference);
    }
}
