// Stand-in for the Box Android SDK's BoxConfig (com.box:box-android-sdk, not served here; see BoxApi). The app's
// client id, secret and redirect URL are kept but not sent anywhere: sign-in is a local stand-in.
package com.box.androidsdk.content;

public class BoxConfig {
    public static boolean IS_LOG_ENABLED = false;
    public static String CLIENT_ID = null;
    public static String CLIENT_SECRET = null;
    public static String REDIRECT_URL = "https://app.box.com/static/sync_redirect.html";
}
