// Stand-in for the Box Android SDK's ProgressListener (not served here; see BoxApi).
package com.box.androidsdk.content.listeners;

public interface ProgressListener {
    void onProgressChanged(long numBytes, long totalBytes);
}
