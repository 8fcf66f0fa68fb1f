package com.obtazo.talent.permissions.impls;

import android.content.Context;

import b.i.j.a_2;

import com.obtazo.talent.permissions.proto.OSCheckerProxy;

/**
 * Passes the self-permission check straight to a_2 and returns its result unchanged.
 */
public class AndroidOSProxy implements OSCheckerProxy {

    @Override
    public int checkSelfPermission(Context context, String permission) {
        return a_2.checkSelfPermission(context, permission);
    }
}
