package com.common.lib.screen;

import android.content.Context;

/**
 * 手机屏幕状态监听器,亮屏 和 灭屏(锁屏)
 */
public interface OnScreenStatusListener {
    /** 亮屏处理器*/
    void onScreenOn(Context context);

    /** 灭屏处理器,锁屏*/
    void onScreenOff(Context context);
}
