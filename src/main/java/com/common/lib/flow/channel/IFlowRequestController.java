package com.common.lib.flow.channel;

import android.content.Context;

/**
 * Decides whether to pull now, given the stored retry count and last pull time.
 */
public interface IFlowRequestController {

    /**
     * @param context 上下文
     * @param someTimeLoadCount someTimeLoadCount==-1 首次拉取, >=0 拉取次数(作为重试机制)
     * @param lastPullTime 第一次进入时，lastPullTime = 0
     * @return 是否进行拉取推送
     */
    boolean shouldRequestFlowMessage(Context context, int someTimeLoadCount, long lastPullTime);
}
