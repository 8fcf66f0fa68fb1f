// Stand-in for the OneDrive Android SDK's Item (not served here; see OneDriveClient). Items sent to the drive carry
// the fields the app sets (name, folder facet, new parent); items from the drive also carry their JSON.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Item {
    public String id;
    public String name;
    public Folder folder;
    public ItemReference parentReference;
    private JsonObject rawObject;

    public Item() {
    }

    Item(JsonObject rawObject) {
        this.rawObject = rawObject;
        id = rawObject.get("id").getAsString();
        name = rawObject.get("name").getAsString();
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
