// Stand-in for the Box Android SDK's BoxDownload (not served here; see BoxApi): returned once a download has
// written the file.
package com.box.androidsdk.content.models;

public class BoxDownload {
}
