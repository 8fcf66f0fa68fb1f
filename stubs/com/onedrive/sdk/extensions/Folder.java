// Stand-in for the OneDrive Android SDK's Folder facet (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

public class Folder {
    public Integer childCount;
}
