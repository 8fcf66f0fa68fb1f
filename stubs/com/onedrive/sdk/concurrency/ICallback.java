// Stand-in for the OneDrive Android SDK's ICallback (com.onedrive.sdk, not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
