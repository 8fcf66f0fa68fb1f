// Stand-in for the OneDrive Android SDK's ItemStreamRequestBuilder (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.options.Option;

import java.util.Collections;
import java.util.List;

public class ItemStreamRequestBuilder {
    private final ItemRequestBuilder item;

    ItemStreamRequestBuilder(ItemRequestBuilder item) {
        this.item = item;
    }

    public ItemStreamRequest buildRequest() {
        return buildRequest(Collections.<Option>emptyList());
    }

    public ItemStreamRequest buildRequest(List<Option> options) {
        return new ItemStreamRequest(item, options);
    }
}
