/*
 * Never matches any permission and, if asked directly, reports every permission as held; its
 * priority is 50.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.content.Context;

import com.obtazo.talent.permissions.proto.PermissionChecker;

public class BelowLChecker implements PermissionChecker {
    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return false;
    }

    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        return true;
    }

    @Override
    public int priority() {
        return 50;
    }
}
