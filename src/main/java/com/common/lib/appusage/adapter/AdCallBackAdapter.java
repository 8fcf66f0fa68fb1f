/*
 * Gives an empty implementation of every AppUseInfo.AdCallBack method, so a subclass overrides
 * only the callbacks it needs.
 */
package com.common.lib.appusage.adapter;

import android.content.Context;

import com.common.lib.appusage.AppUseInfo;

/**
 * 如果只需要监听其中的某几个方法，可以使用改类，已经默认实现的方法
 */

public class AdCallBackAdapter implements AppUseInfo.AdCallBack{
    /**
     * The count callbacks take long values, while the LTV callbacks below take int.
     */
    @Override
    public void onAdShowCountChange(Context context, long preValue, long currentValue) {

    }

    @Override
    public void onAdClickCountChange(Context context, long preValue, long currentValue) {

    }

    @Override
    public void onAdShowLtvChange(Context context, int preValue, int currentValue) {
    }

    @Override
    public void onAdClickLtvChange(Context context, int preValue, int currentValue) {
    }

    @Override
    public void onAdAllLtvChange(Context context, int preValue, int currentValue) {
    }
}
