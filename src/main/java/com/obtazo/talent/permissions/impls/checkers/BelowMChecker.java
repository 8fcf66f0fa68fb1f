/*
 * Applies only below API 23 and, with priority 40, answers from the flags rather than always
 * asking the system.
 */
package com.obtazo.talent.permissions.impls.checkers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.proto.OSCheckerProxy;
import com.obtazo.talent.permissions.proto.PermissionChecker;

public class BelowMChecker implements PermissionChecker {

    @Override
    public boolean hasPermission(Context context, String permission, int flags) {
        if ((flags & Request.FLAG_ACCURATE_COMPAT) != 0) return false;
        // Without FLAG_ACCESS_LOW_API the answer is true with no system call; with it, the
        // system's grant state decides.
        return (flags & Request.FLAG_ACCESS_LOW_API) != 0 ? OSCheckerProxy.Factory.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED : true;
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flags) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    @Override
    public int priority() {
        return 40;
    }
}
