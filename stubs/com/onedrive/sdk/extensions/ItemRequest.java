// Stand-in for the OneDrive Android SDK's ItemRequest (not served here; see OneDriveClient): rename and move
// (patch) and delete an item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

import java.io.File;

public class ItemRequest {
    private final ItemRequestBuilder item;

    ItemRequest(ItemRequestBuilder item) {
        this.item = item;
    }

    /** Gives the item the patch's name and/or moves it into the patch's parentReference folder. */
    public void patch(final Item patch, ICallback<Item> callback) {
        item.client.run("PATCH " + item.id, callback, () -> {
            File source = item.client.existing(item);
            File parent = patch.parentReference != null && patch.parentReference.id != null
                    ? item.client.existingFolder(patch.parentReference.id) : source.getParentFile();
            File target = new File(parent, patch.name != null ? patch.name : source.getName());
            if (!target.equals(source)) {
                item.client.checkFree(target);
                if (!source.renameTo(target)) throw new java.io.IOException("Could not move " + item.id);
            }
            return item.client.item(target);
        });
    }

    public void delete(ICallback<Void> callback) {
        item.client.run("DELETE " + item.id, callback, () -> {
            OneDriveClient.deleteRecursively(item.client.existing(item));
            return null;
        });
    }
}
