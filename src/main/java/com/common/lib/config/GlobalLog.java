/*
 * Wraps android.util.Log behind an on/off flag, with two shared instances that differ only in
 * their tag: libLog() and log(). Each instance keeps its own flag. It starts as the application's
 * debuggable flag, read when the instance is built, and open or close change it later. Every
 * logging method checks the flag first. The Tagged variants use the caller's tag instead of
 * getTag().
 */
package com.common.lib.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 通过GlobalLogReceiver开启或关闭log
 * 默认在应用可调试时开启
 */

public abstract class GlobalLog {

    /**
     * Per instance, so opening log() leaves libLog() as it was.
     */
    public boolean mOpenLog = false;

    /**
     * Built when GlobalLog is first loaded. The constructor then asks GlobalConfig for the
     * context, which may trigger its reflective lookup; if that fails, the flag stays false.
     */
    public static final GlobalLog sImplLog = new GlobalLog() {

        @Override
        public String getTag() {
            return "PublicLibImploded";
        }
    };

    public static GlobalLog libLog() {
        return sImplLog;
    }

    public static final GlobalLog sLog = new GlobalLog() {
        @Override
        public String getTag() {
            return "GlobalLogTag";
        }
    };

    public static GlobalLog log() {
        return sLog;
    }

    public abstract String getTag();

    /**
     * Private, so the two anonymous subclasses here are the only instances.
     */
    private GlobalLog() {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        if (context != null) {
            ApplicationInfo info = context.getApplicationInfo();
            if (info != null) {
                // Stays false when no context or ApplicationInfo is available.
                mOpenLog = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
        }
    }

    public void open() {
        mOpenLog = true;
    }

    public void close() {
        mOpenLog = false;
    }

    public final void debug(String msg) {
        if (mOpenLog) {
            Log.d(getTag(), msg);
        }
    }

    public final void debugTagged(String tag, String msg) {
        if (mOpenLog) {
            Log.d(tag, msg);
        }
    }

    public final void warn(String msg) {
        if (mOpenLog) {
            Log.w(getTag(), msg);
        }
    }

    public final void warnTagged(String tag, String msg) {
        if (mOpenLog) {
            Log.w(tag, msg);
        }
    }

    public final void error(String msg) {
        if (mOpenLog) {
            Log.e(getTag(), msg);
        }
    }

    public final void errorTagged(String tag, String msg) {
        if (mOpenLog) {
            Log.e(tag, msg);
        }
    }

    public final void info(String msg) {
        if (mOpenLog) {
            Log.i(getTag(), msg);
        }
    }

    public final void infoTagged(String tag, String msg) {
        if (mOpenLog) {
            Log.i(tag, msg);
        }
    }

    public final void verbose(String msg) {
        if (mOpenLog) {
            Log.v(getTag(), msg);
        }
    }

    public final void verboseTagged(String tag, String msg) {
        if (mOpenLog) {
            Log.v(tag, msg);
        }
    }

}
