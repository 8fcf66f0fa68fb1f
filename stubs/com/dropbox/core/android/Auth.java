/*
 * Stand-in for the Dropbox SDK's sign-in (com.dropbox.core.android.Auth of dropbox-core-sdk, which
 * opens the Dropbox app or a browser): it takes the place of the jar's class (stubs/ comes first on the
 * class path) and signs in a local test account at once, handing out a local test token
 * (-Ddropbox.test.token, default "local-test-token") and user id.
 */
package com.dropbox.core.android;

import android.content.Context;

public class Auth {
    private static String sAccessToken;
    private static String sUid;

    public static void startOAuth2Authentication(Context context, String appKey) {
        sAccessToken = System.getProperty("dropbox.test.token", "local-test-token");
        sUid = "1";
    }

    public static String getOAuth2Token() {
        return sAccessToken;
    }

    public static String getUid() {
        return sUid;
    }
}
