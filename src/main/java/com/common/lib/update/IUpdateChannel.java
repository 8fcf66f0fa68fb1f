/*
 * Base class for one place where an update prompt can be shown. tryShow takes the pending
 * UpdateMessage from AppUpdateRecoverManager and asks the subclass's shouldShowUpdateMessage
 * whether to show it. It then calls onShow, records counters and timestamps only when that
 * succeeds, and reports success or failure back to the manager. The counters sit in one
 * SharedPreferences file shared by every subclass through the static sSp, kept at four scopes: all
 * channels, version plus channel, version, and channel. The action methods pass user choices on to
 * the manager.
 */
package com.common.lib.update;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.common.lib.update.callback.CallbackInfo;
import com.common.lib.update.message.UpdateMessage;

/**
 * 这个类，只是用来获取显示时机控制和打点的
 */
public abstract class IUpdateChannel {

    /**
     * Same file name as UpdateMessageDB.SP_NAME, so these counters share one preferences file with
     * the stored update message.
     */
    public static final String SP_NAME = "lib_update_sp";
    public static final String KEY_UPDATE_SHOW_COUNT = "UPDATE_SHOW_COUNT";
    public static final String KEY_LAST_SHOW_TIME = "LAST_SHOW_TIME";

    /**
     * Filled lazily by getSp and shared by all instances; volatile so the double-checked lock in
     * getSp sees a fully assigned value.
     */
    public static volatile SharedPreferences sSp;

    /**
     * 判断当前的渠道是否准备好显示了，条件一般就是控制显示逻辑，如：次数，时间之类的
     */
    public abstract boolean shouldShowUpdateMessage(Context context, UpdateMessage message, IUpdateChannel channel);

    /**
     * 渠道的id
     */
    public abstract String getChannelId();

    /**
     * 尝试显示更新
     * @return 是否显示成功
     */
    public final boolean tryShow(Context context) {
        UpdateMessage updateMessage = AppUpdateRecoverManager.getInstance().getUpdateMessage(context);
        // With no pending message there is nothing to show, so the channel's own checks are
        // skipped.
        if(updateMessage == null) return false;
        return tryShow(context, updateMessage);
    }

    public final boolean tryShow(Context context, UpdateMessage message) {
        if(message == null) return false;
        // The subclass gate runs before anything is shown or counted. A refusal returns false
        // without calling the manager, so no failure callback is sent either.
        if(!shouldShowUpdateMessage(context, message, this)) return false;
        // Starts as STATUS_NULL and is passed to onShow, then set to success or failure before the
        // manager receives it.
        CallbackInfo callbackInfo = new CallbackInfo(CallbackInfo.STATUS_NULL);
        boolean result = onShow(context, message, callbackInfo);
        if(result) {
            // Written only after a successful onShow and before onShowSuccess, so the counts
            // already include this show when the manager is told. Example: the first successful
            // show of version 5 on channel a sets UPDATE_SHOW_COUNT_5_a, UPDATE_SHOW_COUNT_5 and
            // UPDATE_SHOW_COUNT_a to 1, and raises the global UPDATE_SHOW_COUNT by one.
            addShowCountAndUpdateTime(context, message, this);
            callbackInfo.setStatus(CallbackInfo.STATUS_SHOW_SUCCESS);
            AppUpdateRecoverManager.getInstance().onShowSuccess(this, callbackInfo);
        } else {
            callbackInfo.setStatus(CallbackInfo.STATUS_SHOW_FAILED);
            AppUpdateRecoverManager.getInstance().onShowFailed(this, callbackInfo);
        }
        return result;
    }

    /**
     * 是否自动显示
     */
    public abstract boolean isAutoShow();


    public void actionUpdate(Context context, CallbackInfo callbackInfo, UpdateMessage message) {
        // The manager performs the action first, then the action is reported with the caller's
        // CallbackInfo. Skip and cancel below follow the same order.
        AppUpdateRecoverManager.getInstance().actionUpdate(context, this, message);
        AppUpdateRecoverManager.getInstance().onActionUpdate(this, callbackInfo);
    }

    public void actionSkip(Context context, CallbackInfo callbackInfo, UpdateMessage message) {
        AppUpdateRecoverManager.getInstance().actionSkip(context, this, message);
        AppUpdateRecoverManager.getInstance().onActionSkip(this, callbackInfo);
    }

    public void actionCancel(Context context, CallbackInfo callbackInfo, UpdateMessage message) {
        AppUpdateRecoverManager.getInstance().actionCancel(context, this, message);
        AppUpdateRecoverManager.getInstance().onActionCancel(this, callbackInfo);
    }


    private SharedPreferences.Editor getEditor(Context context) {
        return getSp(context).edit();
    }

    private SharedPreferences getSp(Context context) {
        if(sSp == null) {
            synchronized (IUpdateChannel.class) {
                if(sSp == null) {
                    // An Activity or other context is swapped for its application context before
                    // the preferences are fetched and cached in the static field.
                    if(!(context instanceof Application)) {
                        context = context.getApplicationContext();
                    }
                    sSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return sSp;
    }

    private void addShowCountAndUpdateTime(Context context, UpdateMessage message, IUpdateChannel channel) {
        SharedPreferences.Editor editor = getEditor(context);
        //全局次数
        long showCount = getShowCount(context) + 1;
        editor.putLong(KEY_UPDATE_SHOW_COUNT, showCount);

        //版本，渠道次数
        showCount = getShowCount(context, message, channel) + 1;
        editor.putLong(KEY_UPDATE_SHOW_COUNT + "_" + message.getVersionCode() + "_" + channel.getChannelId(), showCount);

        //版本次数
        showCount = getShowCount(context, message) + 1;
        editor.putLong(KEY_UPDATE_SHOW_COUNT + "_" + message.getVersionCode(), showCount);

        //渠道次数
        showCount = getShowCount(context, channel) + 1;
        editor.putLong(KEY_UPDATE_SHOW_COUNT + "_" + channel.getChannelId(), showCount);

        //全局显示时间
        long currentTime = System.currentTimeMillis();
        editor.putLong(KEY_LAST_SHOW_TIME, currentTime);

        //版本，渠道显示时间
        editor.putLong(KEY_LAST_SHOW_TIME + "_" + message.getVersionCode() + "_" + channel.getChannelId(), currentTime);

        //版本显示时间
        editor.putLong(KEY_LAST_SHOW_TIME + "_" + message.getVersionCode(), currentTime);

        //渠道显示时间
        editor.putLong(KEY_LAST_SHOW_TIME + "_" + channel.getChannelId(), currentTime);
        // commit blocks until the write finishes, so it is done before the manager hears of the
        // show.
        editor.commit();
    }


    /**
     * 获取版本，渠道指定的显示次数
     */
    public long getShowCount(Context context, UpdateMessage message, IUpdateChannel channel) {
        // Every getter defaults to 0 for a key that was never written, so a count or time of 0
        // means no recorded show at that scope.
        return getSp(context).getLong(KEY_UPDATE_SHOW_COUNT + "_" + message.getVersionCode() + "_" + channel.getChannelId(), 0);
    }

    /**
     * 获取版本，渠道指定的最近显示时间
     */
    public long getLastShowTime(Context context, UpdateMessage message, IUpdateChannel channel) {
        return getSp(context).getLong(KEY_LAST_SHOW_TIME + "_" + message.getVersionCode() + "_" + channel.getChannelId(), 0);
    }

    /**
     * 获取版本指定的显示次数
     */
    public long getShowCount(Context context, UpdateMessage message) {
        return getSp(context).getLong(KEY_UPDATE_SHOW_COUNT + "_" + message.getVersionCode(), 0);
    }

    /**
     * 获取版本指定的最近显示时间
     */
    public long getLastShowTime(Context context, UpdateMessage message) {
        return getSp(context).getLong(KEY_LAST_SHOW_TIME + "_" + message.getVersionCode(), 0);
    }

    /**
     * 获取渠道指定的显示次数
     */
    public long getShowCount(Context context, IUpdateChannel channel) {
        return getSp(context).getLong(KEY_UPDATE_SHOW_COUNT + "_" + channel.getChannelId(), 0);
    }

    /**
     * 获取渠道指定的最近显示时间
     */
    public long getLastShowTime(Context context, IUpdateChannel channel) {
        return getSp(context).getLong(KEY_LAST_SHOW_TIME + "_" + channel.getChannelId(), 0);
    }

    /**
     * 获取所有渠道的显示次数
     */
    public long getShowCount(Context context) {
        return getSp(context).getLong(KEY_UPDATE_SHOW_COUNT, 0);
    }

    /**
     * 获取所有渠道的最近显示时间
     */
    public long getLastShowTime(Context context) {
        return getSp(context).getLong(KEY_LAST_SHOW_TIME, 0);
    }

    /**
     * 展示界面
     */
    public abstract boolean onShow(Context context, UpdateMessage message, CallbackInfo callbackInfo);
}
