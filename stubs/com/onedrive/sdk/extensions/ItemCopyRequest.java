// Stand-in for the OneDrive Android SDK's ItemCopyRequest (not served here; see OneDriveClient): copies the item
// (a folder with all it holds) into the parentReference folder under the given name; fails if the name is taken.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.AsyncMonitor;
import com.onedrive.sdk.concurrency.ICallback;

import java.io.File;

public class ItemCopyRequest {
    private final ItemRequestBuilder item;
    private final String name;
    private final ItemReference parentReference;

    ItemCopyRequest(ItemRequestBuilder item, String name, ItemReference parentReference) {
        this.item = item;
        this.name = name;
        this.parentReference = parentReference;
    }

    public void post(ICallback<AsyncMonitor<Item>> callback) {
        item.client.run("POST copy of " + item.id, callback, () -> {
            File source = item.client.existing(item);
            File target = new File(item.client.existingFolder(parentReference.id), name != null ? name : source.getName());
            item.client.checkFree(target);
            OneDriveClient.copyRecursively(source, target);
            return new AsyncMonitor<Item>();
        });
    }
}
