/*
 * Provides elapsed-time checks that compare the current time in seconds with timestamps and
 * cooldown timestamps stored in Preferences, and a helper that sets a global notification-visible
 * flag and posts a reminder type to a Handler from a background thread. onReceive only stores the
 * receiving context, and every check reads that context, so the checks need a broadcast to have
 * arrived first. The Handler does nothing beyond the base class handling.
 */
package com.pririvo.mvp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.constant.Constants;

import common.support.logging.util.LogMessageBuilder;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    public int minutes;
    public Context mContext;

    public AlarmReceiver() {
        super();
    }

    /**
     * Used as the log tag by openRemindWindow; the time checks log under a literal tag instead.
     */
    public String TAG = AlarmReceiver.class.getName();
    /**
     * Messages sent here reach handleMessage, which only defers to the base class, so the reminder
     * type posted by openRemindWindow starts no further work in this class.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    @Override
    public void onReceive(Context context, Intent intent) {
        // Saved so the private checks can pass a context to Preferences; the intent itself is not
        // read.
        mContext = context;
    }

    /**
     * Stored times are in seconds, hence currentTimeMillis()/1000; e.g. now 10000 s and clean time
     * 6000 s gives 4000, which passes when Constants.ONEHOUR is 3600.
     */
    private boolean isClean_Morethan1hour(){
        return (System.currentTimeMillis()/1000 - Preferences.getCleanTime(mContext) > Constants.ONEHOUR);
    }

    private boolean isBoost_Morethan1hour(){
        return (System.currentTimeMillis()/1000 - Preferences.getBoostTime(mContext) > Constants.ONEHOUR);
    }

    /**
     * Uses the literal 60*40 = 2400 seconds rather than a Constants value.
     */
    private boolean isBoost_Morethan40minutes(){
        return (System.currentTimeMillis()/1000 - Preferences.getBoostTime(mContext) > 60*40);
    }

    /**
     * Cooldown checks read their own timestamp, separate from the last-use time, so the cooldown
     * and the last-use span are judged independently.
     */
    private boolean isBoost_CD(){
        return (System.currentTimeMillis()/1000 - Preferences.getBoostCDTime(mContext) > Constants.SIXHOURS);
    }

    private boolean isCpu_Morethan1hour(){
        return (System.currentTimeMillis()/1000 - Preferences.getCpuTime(mContext) > Constants.ONEHOUR);
    }

    private boolean isCpu_CD(){
        return (System.currentTimeMillis()/1000 - Preferences.getCpuCDTime(mContext) > Constants.SIXHOURS);
    }

    /**
     * The threshold 345600 is 4 × 86400 seconds.
     */
    private boolean isSecurity_Morethan4days(){
        return (System.currentTimeMillis()/1000 - Preferences.getSecurityTime(mContext) > 345600L);
    }

    private boolean isSecurity_CD() {
        return (System.currentTimeMillis()/1000 - Preferences.getSecurityCDTime(mContext) > Constants.THREEDAYS);
    }

    /**
     * Logs the current seconds and the stored battery cooldown at error level before comparing;
     * getBatteryCDTime returns a boxed value, which is unboxed for the log and the subtraction.
     */
    private boolean isBattery_CD() {
        Log.e("AlarmReceiver", LogMessageBuilder.begin("").append(System.currentTimeMillis()/1000).toString());
        Log.e("AlarmReceiver", "::::" + Preferences.getBatteryCDTime(mContext).longValue());
        return (System.currentTimeMillis()/1000 - Preferences.getBatteryCDTime(mContext) > Constants.SIXHOURS);
    }

    private boolean isBattery_Morethan10minutes(){
        return (System.currentTimeMillis()/1000 - Preferences.getBatteryTime(mContext) > Constants.TENMIN);
    }

    private boolean isBattery_Morethan1hour(){
        return (System.currentTimeMillis()/1000 - Preferences.getBatteryTime(mContext) > Constants.ONEHOUR);
    }

    private boolean isClean_Morethan3days(){
        return (System.currentTimeMillis()/1000 - Preferences.getCleanTime(mContext) > Constants.THREEDAYS);
    }

    private boolean isClean_CD_1(){
        return (System.currentTimeMillis()/1000 - Preferences.getCleanCDTime_1(mContext) > Constants.SIXHOURS);
    }

    /**
     * The second clean cooldown compares against THREEDAYS, while the first uses SIXHOURS.
     */
    private boolean isClean_CD_2(){
        return (System.currentTimeMillis()/1000 - Preferences.getCleanCDTime_2(mContext) > Constants.THREEDAYS);
    }

    /**
     * 打开提醒窗
     */
    private void openRemindWindow(int reminderType) {
        // Set before the thread starts, so other readers see it even before the message is
        // handled.
        Constants.NOTIFICATION_VISIBLE = true;
        // The thread only logs and posts; reminderType becomes the message's what field, and the
        // Handler's Looper decides which thread handles it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, LogMessageBuilder.begin("executed at ")
                        .append(new Date().toString()).toString());
                mHandler.sendEmptyMessage(reminderType);
            }
        }).start();
    }
}
