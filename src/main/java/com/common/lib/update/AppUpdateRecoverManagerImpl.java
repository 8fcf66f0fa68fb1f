/*
 * Fetches app info from the recovery domain on a shared background thread, splits the response
 * into an update message and a recover message, stores both, and reports each stage to registered
 * update and recover callbacks. The constructor loads the stored recover message, hooks activity
 * resumes so that an active recover opens RecoverActivity, and starts two loops: one that fetches
 * at most once a day, and one that offers the stored update to each auto-show channel. Channels
 * are kept by channel id. Two read-write locks guard the callback lists and the channel map. The
 * volatile mStarted flag controls whether the fetch loop reschedules.
 */
package com.common.lib.update;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.config.DomainConfig;
import com.common.lib.config.GlobalConfig;
import com.common.lib.gpmanager.DownloadAppManager;
import com.common.lib.tools.ToolUtils;
import com.common.lib.update.callback.CallbackInfo;
import com.common.lib.update.callback.IRecoverCallback;
import com.common.lib.update.callback.IUpdateCallback;
import com.common.lib.update.message.RecoverMessage;
import com.common.lib.update.message.UpdateMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AppUpdateRecoverManagerImpl extends AppUpdateRecoverManager {

    /**
     * SharedPreferences file that holds the time of the last non-empty response.
     */
    public static final String SP_NAME = "lib_update_impl_sp";
    public static final String LAST_REQUEST_TIME = "last_request_time";

    /**
     * 86,400,000 ms: the minimum gap between network fetches, so most 10-minute ticks of the
     * request loop do no network work.
     */
    public static final long REQUEST_INTERVAL = TimeUnit.DAYS.toMillis(1);
    public static final long TIME = TimeUnit.MINUTES.toMillis(10);

    public static final int MSG_REQUEST = 1;
    public static final int MSG_SHOW = 2;

    /**
     * A single thread shared by every instance; it is started in the static block so the
     * constructor's getLooper call has a running looper to return.
     */
    public static final HandlerThread sHandlerThread = new HandlerThread("update_request_thread");
    /**
     * Uses the base class's simple name, so log lines from this class and its parent share one
     * tag.
     */
    public String TAG = AppUpdateRecoverManager.class.getSimpleName();

    public Context mApplicationContext;
    /**
     * mCallbackLock guards both callback lists; mChannelLock guards mUpdateChannel.
     */
    public ReadWriteLock mCallbackLock = new ReentrantReadWriteLock();
    public ReadWriteLock mChannelLock = new ReentrantReadWriteLock();
    public final List<IRecoverCallback> mRecoverCallbacks = new ArrayList<>();
    /**
     * Volatile because startWork and stopWork may run on the caller's thread while handleMessage
     * reads the flag on sHandlerThread.
     */
    public volatile boolean mStarted = false;
    public final List<IUpdateCallback> mUpdateCallback = new ArrayList<>();
    public final Map<String, IUpdateChannel> mUpdateChannel = new HashMap<>();
    public final UpdateHandle mUpdateHandle;
    /**
     * Written on sHandlerThread in reallyRequest and read from the activity callback on the main
     * thread, so it is volatile.
     */
    public volatile RecoverMessage mRecoverMessage;
    public UpdateMessageDB mUpdateMessageDB;
    public RecoverMessageDB mRecoverMessageDB;

    static {
        sHandlerThread.start();
    }

    /**
     * Runs on sHandlerThread's looper, so the blocking network call in reallyRequest stays off the
     * main thread.
     */
    public class UpdateHandle extends Handler{

        private UpdateHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each handled message queues itself again after TIME, so the request and show loops
            // repeat every 600,000 ms. The request loop stops once stopWork has run.
            super.handleMessage(msg);
            if (msg != null){
                if (msg.what == MSG_REQUEST){
                    reallyRequest(mApplicationContext);
                    // Clears any other pending MSG_REQUEST, such as one queued by an extra
                    // request() call, so at most one request loop stays scheduled.
                    removeMessages(MSG_REQUEST);
                    if (mStarted){
                        sendEmptyMessageDelayed(MSG_REQUEST, TIME);
                    }
                }
                if (msg.what == MSG_SHOW){
                    reallyShow(mApplicationContext);
                    removeMessages(MSG_SHOW);
                    sendEmptyMessageDelayed(MSG_SHOW, TIME);
                }
            }
        }

        private void reallyRequest(Context context){
            // getLastRequestTime returns 0 when nothing is stored, so the first run always
            // fetches; after a fetch at time T, the next fetch happens on the first tick at or
            // after T + 86,400,000.
            if ((System.currentTimeMillis() - getLastRequestTime(context)) >= REQUEST_INTERVAL){
                onBeginRequest(new CallbackInfo(CallbackInfo.STATUS_BEGIN_REQUEST));
                String result;
                try {
                    result = ToolUtils.requestUrl(getUrl());
                } catch (IOException e) {
                    // Returns without storing a request time, so the next 10-minute tick tries the
                    // network again.
                    onRequestFailed(
                            new CallbackInfo(CallbackInfo.STATUS_REQUEST_FAILED)
                                .setErrorCode(1)
                                .setErrorMsg("no net")
                    );
                    return;
                }
                if (TextUtils.isEmpty(result)){
                    onRequestFailed(
                            new CallbackInfo(CallbackInfo.STATUS_REQUEST_FAILED)
                                    .setErrorCode(2)
                                    .setErrorMsg("no result")
                    );
                    return;
                }
                // The time is stored once a non-empty body arrives and before parsing, so a body
                // that fails to parse still waits a full day before the next fetch.
                onRequestSuccess(new CallbackInfo(CallbackInfo.STATUS_REQUEST_SUCCESS));
                //set last request time
                setLastRequestTime(context);
                //解析更新
                MessageParser.ParserResult parserResult = new MessageParser.ParserResult();
                // When parser returns null, it fills parserResult with the error code and message
                // that are forwarded below.
                UpdateMessage updateMsg = MessageParser.parser(context, result, parserResult);
                if (updateMsg == null){
                    onParseFailed(
                            new CallbackInfo(CallbackInfo.STATUS_PARSE_FAILED)
                                .setErrorCode(parserResult.errorCode)
                                .setErrorMsg(parserResult.errorMsg)
                    );
                }else{
                    onParseSuccess(
                            new CallbackInfo(CallbackInfo.STATUS_PARSE_SUCCESS)
                    );
                    mUpdateMessageDB.setUpdateInfo(context, updateMsg);
                }
                //解析召回
                RecoverMessage recover = MessageParser.parserRecoverMessage(context, result, mRecoverMessageDB);
                if (recover == null){
                    onRecoverParseFailed(
                            new CallbackInfo(CallbackInfo.STATUS_PARSE_FAILED)
                                    .setErrorCode(parserResult.errorCode)
                                    .setErrorMsg(parserResult.errorMsg)
                    );
                }else{
                    onRecoverParseSuccess(
                            new CallbackInfo(CallbackInfo.STATUS_PARSE_SUCCESS)
                    );
                }

                // Called with the parse result whether or not a recover message was produced.
                mRecoverMessageDB.setRecoverInfo(context, recover);

                //召回
                if (recover != null && (mRecoverMessage == null || !TextUtils.equals(mRecoverMessage.getId(), recover.getId()))){
                    mRecoverMessage = recover;
                    //通知召回
                    if (mRecoverMessage.hadRecover(mApplicationContext)){
                        StatisticalCompatApi.sendEvent(mApplicationContext , EventNames.EVENT_NAME_LIB_RECOVERY_NOTIFY, null);
                        RecoverNotification.showNotification(context ,recover);
                        onRecoverNotificationShow(recover);
                    }
                }
            }
        }

        /**
         * tryShow runs while the channel read lock is held. ReentrantReadWriteLock cannot upgrade
         * a read lock, so a channel that calls addUpdateChannel or removeChannel from inside
         * tryShow on this thread would block forever.
         */
        public void reallyShow(Context context){
            UpdateMessage update = getUpdateMessage(context);
            if (update != null){
                mChannelLock.readLock().lock();
                for (Map.Entry<String, IUpdateChannel> entry : mUpdateChannel.entrySet()) {
                    if (entry != null){
                        IUpdateChannel channel = entry.getValue();
                        if (channel != null && channel.isAutoShow()){
                            channel.tryShow(context, update);
                        }
                    }
                }
                mChannelLock.readLock().unlock();
            }

        }

        /**
         * Both messages are posted with no delay to the same looper, so the fetch finishes before
         * the first show runs and that show sees any update it stored.
         */
        public void startAuto(){
            request();
            show(null);
        }

        /**
         * Removes only a pending fetch; a fetch already in progress runs to the end, and the show
         * loop keeps going.
         */
        public void stopAuto(){
            removeMessages(MSG_REQUEST);
        }

        public void request(){
            Message message = new Message();
            message.what = MSG_REQUEST;
            sendMessage(message);
        }

        public void show(String[] channelIds){
            Message message = new Message();
            message.what = MSG_SHOW;
            message.obj = channelIds;
            sendMessage(message);
        }
    }

    /**
     * The global context is cast to Application, so it must be the Application instance or the
     * constructor throws ClassCastException.
     */
    public AppUpdateRecoverManagerImpl(){
        mApplicationContext = GlobalConfig.getInstance().getGlobalContext();
        mUpdateHandle = new UpdateHandle(sHandlerThread.getLooper());
        mUpdateMessageDB = new UpdateMessageDB();
        mRecoverMessageDB = new RecoverMessageDB(mApplicationContext);
        // Seeding from storage lets the resume hook and the id comparison in reallyRequest work
        // before the first fetch.
        mRecoverMessage = mRecoverMessageDB.getRecoverMessage(mApplicationContext);
        ((Application)mApplicationContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, new StringBuilder("onActivityResumed: ").append(activity.getPackageName()).toString());
                // Reads the volatile field once, so the null check and hadRecover both use the
                // same object.
                RecoverMessage recoverMessage = mRecoverMessage;
                // Skipping RecoverActivity keeps its own resume from launching another copy of
                // itself.
                if (recoverMessage != null && recoverMessage.hadRecover(activity) && !(activity instanceof RecoverActivity)){
                    RecoverActivity.luanchActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        startWork();
        String domainUrl = GlobalConfig.getInstance().getDomainConfig().getDomainUrl(DomainConfig.DomainType.DOMAIN_TYPE_RECOVERY);
        if (TextUtils.isEmpty(domainUrl)){
            throw new RuntimeException("Please check [com.amber.lib.protocol:protocol] version");
        }
        if (GlobalConfig.getInstance().isDebug()){
            Log.e(TAG, "RecoveryDomain:" + domainUrl);
        }
    }

    public String getUrl(){
        // The path is appended to the domain with nothing added between them, so the configured
        // domain must not end in a slash.
        return GlobalConfig.getInstance().getDomainConfig().getDomainUrl(DomainConfig.DomainType.DOMAIN_TYPE_RECOVERY) + "/2/all/appinfo/info";
    }

    public long getLastRequestTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(LAST_REQUEST_TIME, 0);
    }

    @Override
    public AppUpdateRecoverManager addUpdateChannel(IUpdateChannel iUpdateChannel) {
        if (iUpdateChannel == null){
            return this;
        }
        mChannelLock.writeLock().lock();
        mUpdateChannel.put(iUpdateChannel.getChannelId(), iUpdateChannel);
        mChannelLock.writeLock().unlock();
        return this;
    }

    @Override
    public AppUpdateRecoverManager removeChannel(IUpdateChannel iUpdateChannel){
        if (iUpdateChannel == null){
            return this;
        }
        mChannelLock.writeLock().lock();
        mUpdateChannel.remove(iUpdateChannel.getChannelId());
        mChannelLock.writeLock().unlock();
        return this;
    }

    @Override
    public AppUpdateRecoverManager addProcessCallback(IUpdateCallback callback) {
        mCallbackLock.writeLock().lock();
        if (!mUpdateCallback.contains(callback)){
            mUpdateCallback.add(callback);
        }
        mCallbackLock.writeLock().unlock();
        return this;
    }

    @Override
    public AppUpdateRecoverManager addRecoverCallback(IRecoverCallback callback) {
        mCallbackLock.writeLock().lock();
        if (!mRecoverCallbacks.contains(callback)){
            mRecoverCallbacks.add(callback);
        }
        mCallbackLock.writeLock().unlock();
        return this;
    }

    @Override
    public List<IUpdateCallback> getProcessCallback() {
        mCallbackLock.readLock().lock();
        List<IUpdateCallback> callbacks = new ArrayList<>(mUpdateCallback);
        mCallbackLock.readLock().unlock();
        return callbacks;
    }

    @Override
    public IUpdateChannel getUpdateChannel(String channelId) {
        mChannelLock.readLock().lock();
        IUpdateChannel iUpdateChannel = mUpdateChannel.get(channelId);
        mChannelLock.readLock().unlock();
        return iUpdateChannel;
    }

    @Override
    public RecoverMessage getRecoverMessage(Context context) {
        return mRecoverMessage;
    }

    @Override
    public UpdateMessage getUpdateMessage(Context context) {
        return mUpdateMessageDB.getUpdateMessage(context);
    }

    public void setLastRequestTime(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putLong(LAST_REQUEST_TIME, System.currentTimeMillis()).apply();
    }

    @Override
    public void onActionUpdate(IUpdateChannel channel, CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onActionUpdate(channel, info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onActionCancel(IUpdateChannel channel, CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onActionCancel(channel, info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onActionSkip(IUpdateChannel channel, CallbackInfo info) {
        mUpdateMessageDB.setSkipCurrentVersion(mApplicationContext, getUpdateMessage(mApplicationContext));
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onActionSkip(channel, info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRecoverGuideShow(RecoverMessage message, boolean auto) {
        mCallbackLock.readLock().lock();
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onRecoverGuideShow(message, auto);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRecoverGuideClick(RecoverMessage message, boolean auto) {
        mCallbackLock.readLock().lock();
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onRecoverGuideClick(message, auto);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRecoverNotificationShow(RecoverMessage message) {
        mCallbackLock.readLock().lock();
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onRecoverNotificationShow(message);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRecoverNotificationClick(RecoverMessage message) {
        mCallbackLock.readLock().lock();
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onRecoverNotificationClick(message);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onBeginRequest(CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onBeginRequest(info);
            }
        }
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onBeginRequest(info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRequestFailed(CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onRequestFailed(info);
            }
        }
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onRequestFailed(info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRequestSuccess(CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onRequestSuccess(info);
            }
        }
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onRequestSuccess(info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onParseSuccess(CallbackInfo info){
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onParseSuccess(info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onParseFailed(CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onParseFailed(info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRecoverParseSuccess(CallbackInfo info){
        mCallbackLock.readLock().lock();
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onParseSuccess(info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onRecoverParseFailed(CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IRecoverCallback callback : mRecoverCallbacks) {
            if (callback != null){
                callback.onParseFailed(info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onShowSuccess(IUpdateChannel channel, CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onShowSuccess(channel, info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void onShowFailed(IUpdateChannel channel, CallbackInfo info) {
        mCallbackLock.readLock().lock();
        for (IUpdateCallback callback : mUpdateCallback) {
            if (callback != null){
                callback.onShowFailed(channel, info);
            }
        }
        mCallbackLock.readLock().unlock();
    }

    @Override
    public void actionUpdate(Context context, IUpdateChannel channel, UpdateMessage message){
        if (!UpdateUtils.isGooglePlayDefault(context)){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(message.getDownloadUrl()));
            context.startActivity(intent);
        } else {
            if (TextUtils.isEmpty(message.getGpUrl())){
                try {
                    DownloadAppManager.getInstance().downloadApp(context, context.getPackageName(), "app_update");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent intent = UpdateUtils.getActionIntent(context, message.getGpUrl(), "app_update");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void actionCancel(Context context, IUpdateChannel channel, UpdateMessage message) {

    }

    @Override
    public void actionSkip(Context context, IUpdateChannel channel, UpdateMessage message) {

    }

    @Override
    public boolean isWorking(Void... vs) {
        return mStarted;
    }

    @Override
    public void startWork(Void... vs) {
        if (!mStarted){
            Log.d(TAG, "start: ");
            mStarted = true;
            mUpdateHandle.startAuto();
        }
    }

    @Override
    public void stopWork(Void... vs) {
        if (mStarted){
            Log.d(TAG, "stop: ");
            mStarted = false;
            mUpdateHandle.stopAuto();
        }
    }
}
