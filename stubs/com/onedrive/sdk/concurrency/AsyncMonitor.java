// Stand-in for the OneDrive Android SDK's AsyncMonitor (not served here; see extensions/OneDriveClient): the
// monitor of a server-side copy. The local drive copies at once, so the monitor is handed over with the copy done
// and nothing left to poll.
package com.onedrive.sdk.concurrency;

public class AsyncMonitor<T> {
}
