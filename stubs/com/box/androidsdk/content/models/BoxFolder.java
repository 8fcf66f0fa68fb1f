// Stand-in for the Box Android SDK's BoxFolder (not served here; see BoxApi).
package com.box.androidsdk.content.models;

import java.util.Date;

public class BoxFolder extends BoxItem {

    public BoxFolder(String id, String name, Date modifiedAt, Long size) {
        super(id, name, modifiedAt, size);
    }
}
