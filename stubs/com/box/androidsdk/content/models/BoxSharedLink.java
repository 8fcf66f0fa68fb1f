// Stand-in for the Box Android SDK's BoxSharedLink (not served here; see BoxApi): items of the local drive are
// never shared, so BoxItem.getSharedLink() is always null.
package com.box.androidsdk.content.models;

public class BoxSharedLink {
}
