package com.common.lib.flow;

import android.content.Context;

/**
 * 统计
 */
public abstract class CountStatistical {

    /**
     * Only one callback is held, and setCallback replaces it.
     */
    public static CountStatistical sCountStatistical;

    /**
     * 请求图片
     */
    public static String EVENT_REQUEST_IMAGE = "dev_zh_static_img";
    /**
     * 缓存图片
     */
    public static String EVENT_CACHE_IMAGE = "dev_zh_cache_img";

    /**
     * 请求视频
     */
    public static String EVENT_REQUEST_VIDEO = "dev_zh_static_video";
    /**
     * 缓存视频
     */
    public static String EVENT_CACHE_VIDEO = "dev_zh_cache_video";


    /**
     * 设置统计回调接口
     *
     * @param statistical 回调
     */
    public static void setCallback(CountStatistical statistical) {
        CountStatistical.sCountStatistical = statistical;
    }

    /**
     * 统计事件
     *
     * @param context   上下文
     * @param eventName 事件name
     */
    public static void statistical(Context context, String eventName) {
        // Events are dropped silently while no callback is set.
        if (sCountStatistical != null) {
            sCountStatistical.onStatistical(context, eventName);
        }
    }

    /**
     * 统计数据事件
     *
     * @param context   上下文
     * @param eventName 事件name
     */
    public abstract void onStatistical(Context context, String eventName);
}
