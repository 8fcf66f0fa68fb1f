package com.common.lib.flow.channel;

import android.content.Context;

/**
 * Gate used by tryShow, called with the stored show count and last show time.
 */
public interface IFlowShowController {

    /**
     * @param context 上下文
     * @param someTimeLoadCount someTimeLoadCount==-1 第一次展示, >=0展示次数
     * @param lastPullTime 第一次进入时，lastPullTime = 0
     * @return 是否进行展示推送
     */
    boolean shouldShowFlowMessage(Context context, int someTimeLoadCount, long lastPullTime);
}
