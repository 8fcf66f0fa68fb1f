package com.pririvo.mvp.ui.hiboard.apps.compat;

import android.os.UserHandle;

/**
 * One user profile (the owner, a work profile...).
 */
public class UserHandleCompat {
    final UserHandle mUser;

    UserHandleCompat(UserHandle user) {
        mUser = user;
    }
}
