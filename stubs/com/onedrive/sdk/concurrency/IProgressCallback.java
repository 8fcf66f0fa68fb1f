// Stand-in for the OneDrive Android SDK's IProgressCallback (not served here; see extensions/OneDriveClient).
package com.onedrive.sdk.concurrency;

public interface IProgressCallback<Result> extends ICallback<Result> {
    void progress(long current, long max);
}
