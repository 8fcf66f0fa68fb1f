/*
 * Declares the contract for a manager that coordinates app-update channels and recovery prompts,
 * with the concrete instance obtained through ImplUtil. Callers register IUpdateChannel objects
 * and update or recover callbacks, then drive work through startWork and stopWork, which take no
 * arguments because the type parameter is Void. The on methods report stages of an update request:
 * begin, request success or failure, parse result, prompt shown or failed, and the user's update,
 * cancel or skip choice. Recover methods do the same for RecoverMessage notifications and guides.
 */
package com.common.lib.update;

import android.content.Context;

import com.common.lib.protocol.impl.ImplUtil;
import com.common.lib.protocol.manage.IManager;
import com.common.lib.update.callback.CallbackInfo;
import com.common.lib.update.callback.IRecoverCallback;
import com.common.lib.update.callback.IUpdateCallback;
import com.common.lib.update.message.RecoverMessage;
import com.common.lib.update.message.UpdateMessage;

import java.util.List;

public abstract class AppUpdateRecoverManager implements IManager<Void> {

    public static AppUpdateRecoverManager getInstance() {
        // Delegates to ImplUtil on each call, keyed by this abstract class. No instance is cached
        // here.
        return ImplUtil.getInstance(AppUpdateRecoverManager.class);
    }

    @Override
    public abstract void startWork(Void... voids);

    @Override
    public abstract void stopWork(Void... voids);

    @Override
    public abstract boolean isWorking(Void... voids);

    /**
     * The add and remove methods return this manager, so registrations can be chained.
     */
    public abstract AppUpdateRecoverManager addUpdateChannel(IUpdateChannel channel);

    /**
     * Looks up a registered channel by its name id string.
     */
    public abstract IUpdateChannel getUpdateChannel(String channelNameId);

    public abstract AppUpdateRecoverManager removeChannel(IUpdateChannel channel);

    public abstract AppUpdateRecoverManager addProcessCallback(IUpdateCallback callback);

    public abstract List<IUpdateCallback> getProcessCallback();

    public abstract AppUpdateRecoverManager addRecoverCallback(IRecoverCallback callback);

    /**
     * Each stage callback receives the CallbackInfo of the current request, and the
     * channel-specific ones also name the IUpdateChannel involved.
     */
    public abstract void onBeginRequest(CallbackInfo mCInfo);

    public abstract void onRequestSuccess(CallbackInfo mCInfo);

    public abstract void onParseSuccess(CallbackInfo mCInfo);

    public abstract void onParseFailed(CallbackInfo mCInfo);

    public abstract void onShowSuccess(IUpdateChannel channel, CallbackInfo mCInfo);

    public abstract void onShowFailed(IUpdateChannel channel, CallbackInfo mCInfo);

    public abstract void onActionUpdate(IUpdateChannel channel, CallbackInfo mCInfo);

    public abstract void onActionCancel(IUpdateChannel channel, CallbackInfo mCInfo);

    public abstract void onActionSkip(IUpdateChannel channel, CallbackInfo mCInfo);

    public abstract void onRequestFailed(CallbackInfo mCInfo);

    public abstract void onRecoverParseFailed(CallbackInfo mInfo);

    public abstract void onRecoverParseSuccess(CallbackInfo mInfo);

    /**
     * Entry points for the user's choice on a shown update prompt. They take the Context, the
     * channel and the UpdateMessage that was shown.
     */
    public abstract void actionUpdate(Context context, IUpdateChannel channel, UpdateMessage updateMessage);

    public abstract void actionCancel(Context context, IUpdateChannel channel, UpdateMessage updateMessage);

    public abstract void actionSkip(Context context, IUpdateChannel channel, UpdateMessage updateMessage);

    public abstract void onRecoverNotificationShow(RecoverMessage message);

    public abstract void onRecoverNotificationClick(RecoverMessage message);

    public abstract void onRecoverGuideShow(RecoverMessage message, boolean want);

    public abstract void onRecoverGuideClick(RecoverMessage message, boolean want);

    /**
     * These give the current update or recover message for a Context. Whether null can come back
     * is up to the implementation.
     */
    public abstract UpdateMessage getUpdateMessage(Context context);

    public abstract RecoverMessage getRecoverMessage(Context context);



}
