// Stand-in for the Box Android SDK's BoxFile (not served here; see BoxApi).
package com.box.androidsdk.content.models;

import java.util.Date;

public class BoxFile extends BoxItem {

    public BoxFile(String id, String name, Date modifiedAt, Long size) {
        super(id, name, modifiedAt, size);
    }
}
