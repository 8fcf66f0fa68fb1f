package com.obtazo.talent.permissions.impls;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.obtazo.talent.permissions.proto.OSCheckerProxy;

/**
 * Passes the self-permission check straight to ContextCompat and returns its result unchanged.
 */
public class AndroidOSProxy implements OSCheckerProxy {

    @Override
    public int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
