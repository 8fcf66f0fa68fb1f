// Stand-in for the OneDrive Android SDK's ItemStreamRequest (not served here; see OneDriveClient): uploads a file's
// content, creating or replacing it. The query option "@name.conflictBehavior" = "fail" keeps an existing file
// (the upload fails instead).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.options.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class ItemStreamRequest {
    private final ItemRequestBuilder item;
    private final List<Option> options;

    ItemStreamRequest(ItemRequestBuilder item, List<Option> options) {
        this.item = item;
        this.options = options;
    }

    public void put(final byte[] content, final IProgressCallback<Item> callback) {
        item.client.run("PUT content of " + item.id + (item.childName != null ? "/" + item.childName : ""), callback, () -> {
            File file = item.childName != null ? new File(item.client.existingFolder(item.id), item.childName)
                    : item.client.existing(item);
            for (Option option : options) {
                if ("@name.conflictBehavior".equals(option.getName()) && "fail".equals(option.getValue())) {
                    item.client.checkFree(file);
                }
            }
            if (file.isDirectory()) throw new java.io.IOException(item.id + " is a folder");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            item.client.post(() -> callback.progress(content.length, content.length));
            return item.client.item(file);
        });
    }
}
