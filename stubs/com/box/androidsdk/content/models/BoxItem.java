// Stand-in for the Box Android SDK's BoxItem (not served here; see BoxApi): a file or folder of the local drive.
// The local disk keeps one time per file, so the created and modified times are both its last-modified time.
package com.box.androidsdk.content.models;

import java.util.Date;

public abstract class BoxItem {
    private final String id;
    private final String name;
    private final Date modifiedAt;
    private final Long size;

    protected BoxItem(String id, String name, Date modifiedAt, Long size) {
        this.id = id;
        this.name = name;
        this.modifiedAt = modifiedAt;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getCreatedAt() {
        return modifiedAt;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public Long getSize() {
        return size;
    }

    public BoxSharedLink getSharedLink() {
        return null;
    }
}
