/*
 * Sends analytics events through StatisticalManager, preferring the overloads that take a failed
 * flag and falling back to older ones. Loading the class registers the three recovery event names
 * with FirebaseEvent through an EventControllerAlways.
 */
package com.common.lib.update;

import android.content.Context;

import com.common.lib.statistical.StatisticalManager;
import com.common.lib.statistical.firebase.FirebaseEvent;
import com.common.lib.statistical.firebase.extra.EventControllerAlways;

import java.util.Arrays;
import java.util.Map;

/**
 * 打点接口的兼容封装，新接口不可用时改用旧接口
 */
public class StatisticalCompatApi {

    /**
     * true 为采用新的接口，false为采用旧的接口
     */
    public static boolean sUseNewStatisticalApi = true;

    /**
     * 把这几个事件加入到控制列表中
     */
    static {
        // Any exception from the registration is swallowed, so loading this class, and with it
        // sending events, does not fail because of it.
        try {
            FirebaseEvent.getInstance().addEventController(
                    new EventControllerAlways(
                            Arrays.asList(
                                    "lib_recovery_notify",   //流失提醒通知栏
                                    "lib_recovery_show",    //流失提醒界面显示
                                    "lib_recovery_click"   //流失提醒界面按钮点击
                            )
                    )
            );
        }catch (Exception e) {

        }
    }

    public static void sendEvent(Context context, String eventName, Map<String, String> map) {
        // Defaults failed to false.
        sendEvent(context, false, eventName, map);
    }

    public static void sendEvent(Context context, boolean failed, String eventName, Map<String, String> map) {

        // The new API is probed first. A NoSuchMethodError there switches every
        // later call in the process to the old API.
        if(sUseNewStatisticalApi) {
            // A null map selects the overload without extra parameters, both here and on the
            // fallback path.
            if(map != null) {
                try {
                    StatisticalManager.getInstance().sendAllEvent(context, failed, eventName, map);
                    return;
                }catch (NoSuchMethodError error) {
                    //新接口不存在时改用旧接口
                    sUseNewStatisticalApi = false;
                }
            }else {
                try {
                    StatisticalManager.getInstance().sendAllEvent(context, failed, eventName);
                    return;
                }catch (NoSuchMethodError error) {
                    //新接口不存在时改用旧接口
                    sUseNewStatisticalApi = false;
                }
            }
        }


        // The old overloads take no failed flag, so that value is dropped on this path.
        if(map != null) {
            StatisticalManager.getInstance().sendAllEvent(context, eventName, map);
        }else {
            StatisticalManager.getInstance().sendAllEvent(context, eventName);
        }
    }
}
