/*
 * Request gate that spaces pulls by elapsed time. Before any pull it waits mFirstWaitTime from the
 * app's first open. With a negative count it waits six hours since the last pull, and while
 * retrying it backs off through RETRY_TIME_ARR.
 */
package com.common.lib.flow.impl.channel.controller;

import android.content.Context;

import com.common.lib.flow.FlowManager;
import com.common.lib.flow.channel.IFlowRequestController;

import java.util.concurrent.TimeUnit;

public class TimeController implements IFlowRequestController{

    public long mFirstWaitTime;

    public static final long TIME = TimeUnit.HOURS.toMillis(6);

    public static final long[] RETRY_TIME_ARR = new long[]{
            TimeUnit.MINUTES.toMillis(3),
            TimeUnit.MINUTES.toMillis(5),
            TimeUnit.MINUTES.toMillis(10),
            TimeUnit.MINUTES.toMillis(20),
            TimeUnit.MINUTES.toMillis(40),
            TimeUnit.MINUTES.toMillis(90),
            TimeUnit.MINUTES.toMillis(120),
    };


    /**
     * @param firstWaitTime 第一次拉取等待时长
     */
    public TimeController(long firstWaitTime) {
        mFirstWaitTime = firstWaitTime;
    }

    @Override
    public boolean shouldRequestFlowMessage(Context context, int someTimeLoadCount, long lastTime) {
        long currentTimeMillis = System.currentTimeMillis();
        // The first-pull branch needs both no previous pull and a positive wait. With a zero wait
        // and lastTime 0, the else branch measures from epoch 0, so the request is allowed.
        if (lastTime == 0 && mFirstWaitTime > 0) {
            //第一次拉取
            return currentTimeMillis - FlowManager.getInstance().getFlowConfig().getFirstOpenTime() > mFirstWaitTime;
        } else {
            long time = System.currentTimeMillis() - lastTime;
            // The retry count picks the delay, clamped to the last entry: count 0 waits 3 minutes,
            // count 2 waits 10, and any count of 6 or more waits 120. The elapsed time must exceed
            // the delay.
            if (someTimeLoadCount >= 0) {
                return time
                        > (someTimeLoadCount >= RETRY_TIME_ARR.length ?
                        RETRY_TIME_ARR[RETRY_TIME_ARR.length - 1] : RETRY_TIME_ARR[someTimeLoadCount]);
            } else {
                return time > TIME;
            }
        }
    }
}
