// Stand-in for the Box Android SDK's BoxSession (not served here): Box OAuth sign-in is a plain stand-in.
// authenticate() signs in a local test account ("Box Test User", box-test-user@localhost) without asking and
// remembers it in the app's SharedPreferences "box_stand_in", so later sessions start signed in (as the SDK keeps
// its last user); logout() forgets it. Both are told to every live session's listener. The session's drive is a
// folder on local disk (see BoxApi).
package com.box.androidsdk.content.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.box.androidsdk.content.auth.BoxAuthentication;

public class BoxSession implements BoxAuthentication.AuthListener {
    private static final String TEST_USER_ID = "local-box-user";
    private static final BoxUser TEST_USER = new BoxUser("Box Test User", "box-test-user@localhost");

    private final Context context;
    private final SharedPreferences preferences;
    private BoxAuthentication.AuthListener sessionAuthListener;

    public BoxSession(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("box_stand_in", Context.MODE_PRIVATE);
        BoxAuthentication.getInstance().addListener(this);
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getUserId() {
        return preferences.getString("user_id", null);
    }

    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        sessionAuthListener = listener;
    }

    public void authenticate(Context context) {
        preferences.edit().putString("user_id", TEST_USER_ID).apply();
        BoxAuthentication.getInstance().onAuthenticated(new BoxAuthentication.BoxAuthenticationInfo(TEST_USER));
    }

    public void logout() {
        preferences.edit().remove("user_id").apply();
        BoxAuthentication.getInstance().onLoggedOut(new BoxAuthentication.BoxAuthenticationInfo(TEST_USER));
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
        if (sessionAuthListener != null) sessionAuthListener.onRefreshed(info);
    }

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        if (sessionAuthListener != null) sessionAuthListener.onAuthCreated(info);
    }

    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        if (sessionAuthListener != null) sessionAuthListener.onAuthFailure(info, ex);
    }

    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        if (sessionAuthListener != null) sessionAuthListener.onLoggedOut(info, ex);
    }
}
