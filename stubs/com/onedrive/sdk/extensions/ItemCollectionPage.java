// Stand-in for the OneDrive Android SDK's ItemCollectionPage (not served here; see OneDriveClient): all children
// of a folder in one page; its JSON holds them under "value".
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

import java.util.List;

public class ItemCollectionPage {
    private final List<Item> items;
    private final JsonObject rawObject;

    ItemCollectionPage(List<Item> items, JsonObject rawObject) {
        this.items = items;
        this.rawObject = rawObject;
    }

    public List<Item> getCurrentPage() {
        return items;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
