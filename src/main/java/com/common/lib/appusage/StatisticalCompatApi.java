/*
 * Forwards events to StatisticalManager. It first tries the overloads that take an immediately
 * flag. If the linked library lacks them, the JVM throws NoSuchMethodError, and the call is
 * retried through the older overload without the flag. A static switch then routes every later
 * call straight to the older overloads.
 */
package com.common.lib.appusage;

import android.content.Context;

import com.common.lib.statistical.StatisticalManager;

import java.util.Map;

/**
 * 统计基础库方法有变化，此处写兼容代码，防止出现
 * 基础库和广告动态库版本不一致，出现方法调用崩溃
 *
 */

public class StatisticalCompatApi {
    /**
     * Starts true and is only ever set to false here, so one failed lookup switches all later
     * calls for the rest of the process.
     */
    public static boolean sUseNewStatisticalApi = true;

    /**
     * 兼容统计基础库的API变化
     */
    public static void sendEvent(Context context, boolean immediately, String event, Map<String, String> params) {
        if (sUseNewStatisticalApi) {
            if (params != null) {
                try {
                    StatisticalManager.getInstance().sendAllEvent(context, immediately, event, params);
                } catch (NoSuchMethodError e) {
                    // On the fallback path the immediately argument is ignored.
                    sUseNewStatisticalApi = false;
                    StatisticalManager.getInstance().sendAllEvent(context, event, params);
                }
            } else {
                try {
                    StatisticalManager.getInstance().sendAllEvent(context, immediately, event);
                } catch (NoSuchMethodError e) {
                    sUseNewStatisticalApi = false;
                    StatisticalManager.getInstance().sendAllEvent(context, event);
                }
            }
        } else {
            if (params != null) {
                StatisticalManager.getInstance().sendAllEvent(context, event, params);
            } else {
                StatisticalManager.getInstance().sendAllEvent(context, event);
            }
        }
    }
}
