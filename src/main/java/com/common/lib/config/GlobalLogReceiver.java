/*
 * Turns the GlobalLog.log() instance on or off from a broadcast; libLog() is not touched. A mode
 * extra equal to "debug" opens it, and any other non-empty mode closes it. A null intent, a
 * different action, or an empty mode leaves the flag unchanged.
 */
package com.common.lib.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 日志开关，通过广播发送给App
 * 用于查看应用内log
 */

public class GlobalLogReceiver extends BroadcastReceiver{

    public static final String ACTION = "this.is.inner.log.INNER_ACTION";

    public static final String KEY = "mode";

    public static final String VALUE_DEBUG = "debug";

    @Override
    public void onReceive(Context context, Intent intent) {
        // These diagnostic messages only appear if logging is already open.
        GlobalLog.log().debug("receiver action");
        if (intent == null) {
            GlobalLog.log().debug("error : intent == null");
          return; //不匹配不处理
        }
        if (!TextUtils.equals(intent.getAction(), ACTION)) {
            GlobalLog.log().debug("error : action not match");
            return; //不匹配不处理
        }
        String mode = intent.getStringExtra(KEY);
        if (TextUtils.isEmpty(mode)) {
            GlobalLog.log().debug("error : no mode");
            return;
        }
        if (TextUtils.equals(mode, VALUE_DEBUG)) {
            // Opened before logging, so the success message is printed.
            GlobalLog.log().open();
            GlobalLog.log().debug("success : OPEN");
        } else {
            // Logged before closing, so the close message is still printed.
            GlobalLog.log().debug("success : CLOSE");
            GlobalLog.log().close();
        }
    }
}
