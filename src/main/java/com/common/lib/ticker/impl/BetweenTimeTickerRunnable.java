/*
 * Limits a ticker task to a wall-clock window. needPerform lets the task run only while the
 * current time lies within startTime and endTime, both inclusive, and the inherited check also
 * passes.
 */
package com.common.lib.ticker.impl;

import android.content.Context;

import com.common.lib.ticker.TimeTickerManager;

public abstract class BetweenTimeTickerRunnable extends TimeTickerManager.AbsTimeTickerRunnable {
    /**
     * Epoch-millisecond bounds. They are public and mutable, so the window can be moved after
     * construction.
     */
    public long startTime, endTime;

    public BetweenTimeTickerRunnable(Context context, String name,
                                     long startTime, long endTime,
                                     boolean checkUserScreenOn,
                                     boolean checkPowerSaveMode,
                                     long interval) {
        super(context, name, checkUserScreenOn, checkPowerSaveMode, interval);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public boolean needPerform(Context context) {
        long now = System.currentTimeMillis();
        // The window is tested first, so outside it the parent check is never called. With start
        // 1000 and end 2000, a now of 2000 passes and 2001 fails. If startTime is greater than
        // endTime, the task never runs.
        return now >= startTime && now <= endTime && super.needPerform(context);
    }

}
