// Stand-in for the OneDrive Android SDK's Drive (not served here; see OneDriveClient): the drive's JSON, whose
// owner is the signed-in test account.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Drive {
    private final JsonObject rawObject;

    Drive(JsonObject rawObject) {
        this.rawObject = rawObject;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
