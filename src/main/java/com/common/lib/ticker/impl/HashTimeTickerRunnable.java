/*
 * Base for ticker tasks that always pass true for checkUserScreenOn to the parent, so callers
 * choose only power-save checking and the interval.
 */
package com.common.lib.ticker.impl;

import android.content.Context;

import com.common.lib.ticker.TimeTickerManager;

public abstract class HashTimeTickerRunnable extends TimeTickerManager.AbsTimeTickerRunnable {

    public HashTimeTickerRunnable(Context context, String name, boolean checkPowerSaveMode, long interval) {
        super(context, name, true, checkPowerSaveMode, interval);
    }


}
