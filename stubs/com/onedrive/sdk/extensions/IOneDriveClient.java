// Stand-in for the OneDrive Android SDK's IOneDriveClient (not served here; see OneDriveClient).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;

public interface IOneDriveClient {
    DriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();
}
