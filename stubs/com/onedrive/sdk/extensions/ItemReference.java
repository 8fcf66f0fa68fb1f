// Stand-in for the OneDrive Android SDK's ItemReference (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

public class ItemReference {
    public String id;
}
