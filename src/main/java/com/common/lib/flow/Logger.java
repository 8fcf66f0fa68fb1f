/*
 * Sends debug-level messages to Android's log under one fixed tag.
 */
package com.common.lib.flow;

import android.util.Log;

public class Logger {
    public static final String TAG = "FlowLogger";
    public static void  log(String info) {
        Log.d(TAG,info);
    }
}
