// Stand-in for the OneDrive Android SDK's ItemCollectionRequest (not served here; see OneDriveClient): list a
// folder's children (one page holding all of them, by name) and create a child folder.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onedrive.sdk.concurrency.ICallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemCollectionRequest {
    private final ItemRequestBuilder parent;

    ItemCollectionRequest(ItemRequestBuilder parent) {
        this.parent = parent;
    }

    /** Accepted for the SDK's "expand" query; the local items hold everything the drive has (no thumbnails). */
    public ItemCollectionRequest expand(String value) {
        return this;
    }

    public void get(ICallback<ItemCollectionPage> callback) {
        parent.client.run("GET children of " + parent.id, callback, () -> {
            JsonArray value = new JsonArray();
            List<Item> items = new ArrayList<>();
            File[] children = parent.client.existingFolder(parent.id).listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    Item item = parent.client.item(child);
                    items.add(item);
                    value.add(item.getRawObject());
                }
            }
            JsonObject page = new JsonObject();
            page.add("value", value);
            return new ItemCollectionPage(items, page);
        });
    }

    /** Creates the folder that newItem describes (a name and a folder facet); fails if the name is taken. */
    public void post(final Item newItem, ICallback<Item> callback) {
        parent.client.run("POST children of " + parent.id, callback, () -> {
            File folder = new File(parent.client.existingFolder(parent.id), newItem.name);
            parent.client.checkFree(folder);
            if (newItem.folder == null || !folder.mkdir()) throw new java.io.IOException("Could not create " + newItem.name);
            return parent.client.item(folder);
        });
    }
}
