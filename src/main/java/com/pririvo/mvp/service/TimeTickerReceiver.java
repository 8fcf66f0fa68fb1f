/*
 * Handles clock broadcasts in three steps: it may start TimeTickerService through
 * NotificationUiService, then reports at most one install-age milestone event, then calls the
 * Pixalate loader. The service starts only on ACTION_TIME_TICK when the screen is in portrait, the
 * activity count is zero, more than ten minutes have passed since the stored last push check, the
 * remind activity is not showing, the screen is on, and more than three seconds have passed since
 * it opened.
 */
package com.pririvo.mvp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.notification.NotificationUiService;

/**
 * Receiver that gets time ticks and handles them.
 */
public class TimeTickerReceiver extends BroadcastReceiver {
    /**
     * Ten minutes in milliseconds, matching the millisecond timestamps below; CHECK_TIME_MIN holds
     * the same span in minutes.
     */
    public static final int CHECK_TIME_SPACE = 1000 * 60 * 10;  //10 分钟
    public static final int CHECK_TIME_MIN = 10;    //10 分钟


    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent with an action runs the milestone and Pixalate steps; only the service start
        // also requires ACTION_TIME_TICK.
        if (intent != null && intent.getAction() != null) {
            // Both current and the install time are in milliseconds, while the TimeTickerService
            // constants are in seconds, hence the × 1000 factors below.
            long current = System.currentTimeMillis();
            long appInstalltime = CleanToolUtils.getAppFirstInstallTime(context);
            //开屏框不显示才进行实时消息弹框显示判断
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)
                    && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    && CleanApplication.getInstance().getActivityCount() == 0
                    && (current - Preferences.getLastCheckPushTime(context) > CHECK_TIME_SPACE)
                    && CleanApplication.getInstance().ismRemindActivityIsNotShow()
                    &&  CleanApplication.isIsScreenOpen()
                    && (current - CleanApplication.getLastOpenScreenTime() > 3000)) {
                Intent timerIntent = new Intent(context, TimeTickerService.class);
                timerIntent.putExtra("IS_UNINSTALL_ACTION", false);
                NotificationUiService.deliverService(context, timerIntent);
            }

            // The else-if chain sends at most one milestone per call and clears its switch so it
            // never repeats. For example, with all switches on and an install 8 days old, the
            // first tick sends the 20-minute event, the next the 24-hour event, then 3-day, then
            // 7-day.
            if (Preferences.get20MInstallSwitch(context)
                    && (current - appInstalltime) > (TimeTickerService.ONE_MIN * 20 * 1000)) {
                //安装起飞20分钟，上报一次用户活跃度自定义事件
                Preferences.set20MInstallSwitch(context, false);
                TrackEvent.sendSensitivityEvent(context, "user_activiy_20min");
            } else if (Preferences.get24HInstallSwitch(context)
                    && (current - appInstalltime) > (TimeTickerService.ONE_DAY * 1000)) {
                //安装24小时内，上报一次活跃度自定义事件
                Preferences.set24HInstallSwitch(context, false);
                TrackEvent.sendSensitivityEvent(context, "user_activiy_24h");
            } else if (Preferences.get3DInstallSwitch(context)
                    && (current - appInstalltime) > TimeTickerService.ONE_DAY *3 * 1000) {
                //安装后第3天，上报一次用户活跃度自定义事件
                Preferences.set3DInstallSwitch(context, false);
                TrackEvent.sendSensitivityEvent(context, "user_activiy_3day");
            } else if (Preferences.get7DInstallSwitch(context)
                    && (current - appInstalltime) > TimeTickerService.ONE_DAY *7 * 1000) {
                //安装后第七天，上报一次用户活跃度自定义事件
                Preferences.set7DInstallSwitch(context, false);
                TrackEvent.sendSensitivityEvent(context, "user_activiy_7day");
            }
            //加载 pixalate数据
            PixalateDataHelper.loadPixalateData(context);
        }
    }
}
