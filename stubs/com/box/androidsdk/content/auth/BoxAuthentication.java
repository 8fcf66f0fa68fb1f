// Stand-in for the Box Android SDK's BoxAuthentication (not served here; see BoxSession): tells every live session
// that an account signed in or out; each session hands it on to its own listener.
package com.box.androidsdk.content.auth;

import com.box.androidsdk.content.models.BoxUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class BoxAuthentication {
    private static final BoxAuthentication INSTANCE = new BoxAuthentication();

    private final Set<AuthListener> listeners = Collections.newSetFromMap(new WeakHashMap<AuthListener, Boolean>());

    public static BoxAuthentication getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(AuthListener listener) {
        listeners.add(listener);
    }

    public void onAuthenticated(BoxAuthenticationInfo info) {
        for (AuthListener listener : snapshot()) listener.onAuthCreated(info);
    }

    public void onLoggedOut(BoxAuthenticationInfo info) {
        for (AuthListener listener : snapshot()) listener.onLoggedOut(info, null);
    }

    private synchronized ArrayList<AuthListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    /**
     * This stub only ever calls onAuthCreated and onLoggedOut, while the SDK also reports token
     * refreshes through onRefreshed and failed sign-ins through onAuthFailure.
     */
    public interface AuthListener {
        void onRefreshed(BoxAuthenticationInfo info);

        void onAuthCreated(BoxAuthenticationInfo info);

        void onAuthFailure(BoxAuthenticationInfo info, Exception ex);

        void onLoggedOut(BoxAuthenticationInfo info, Exception ex);
    }

    public static class BoxAuthenticationInfo {
        private final BoxUser user;

        public BoxAuthenticationInfo(BoxUser user) {
            this.user = user;
        }

        public BoxUser getUser() {
            return user;
        }
    }
}
