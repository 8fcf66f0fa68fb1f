/*
 * Answers permission checks on API 23 and later by asking the system through OSCheckerProxy, with
 * a fixed priority of 30.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.proto.OSCheckerProxy;
import com.obtazo.talent.permissions.proto.PermissionChecker;

public class AtLeastMChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        // A set FLAG_ACCURATE_COMPAT bit makes the answer false whatever the system reports.
        return (flags & Request.FLAG_ACCURATE_COMPAT) == 0 && OSCheckerProxy.Factory.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public int priority() {
        return 30;
    }
}
