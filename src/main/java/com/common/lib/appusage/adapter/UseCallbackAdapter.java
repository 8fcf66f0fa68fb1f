/*
 * Gives an empty implementation of every AppUseInfo.UseCallback method, so a subclass overrides
 * only the usage-count callbacks it cares about.
 */
package com.common.lib.appusage.adapter;

import android.content.Context;

import com.common.lib.appusage.AppUseInfo;

public class UseCallbackAdapter implements AppUseInfo.UseCallback{
    @Override
    public void onUseDayCountChange(Context context, long preValue, long currentValue) {
    }

    @Override
    public void onNowMaxContinuousUseDayCountChange(Context context, long preValue, long currentValue) {
    }

    @Override
    public void onHistoryMaxContinuousUseDayCountChange(Context context, long preValue, long currentValue) {
    }

    @Override
    public void onInstallDayCountChange(Context context, long preValue, long currentValue) {
    }
}
