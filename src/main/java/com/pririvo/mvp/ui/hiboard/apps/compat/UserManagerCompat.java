/*
 * Lists the profiles of the current user through the UserManager system service and wraps each
 * handle in UserHandleCompat for use with LauncherAppsCompat. There is one instance per process,
 * created lazily from the application context under the class lock.
 */
package com.pririvo.mvp.ui.hiboard.apps.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user profiles of this device user.
 */
public class UserManagerCompat {
    private static UserManagerCompat sInstance;
    private final UserManager mUserManager;

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static synchronized UserManagerCompat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManagerCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    public List<UserHandleCompat> getUserProfiles() {
        List<UserHandleCompat> profiles = new ArrayList<>();
        // Without the service an empty list is returned, never null.
        if (mUserManager != null) {
            for (UserHandle user : mUserManager.getUserProfiles()) {
                profiles.add(new UserHandleCompat(user));
            }
        }
        return profiles;
    }
}
