/*
 * Implements the push-flow manager with in-memory registries and a message database. Channels
 * keyed by id, result callbacks and package filter lists each sit behind their own read-write
 * lock. tryCheckGet and tryCheckShow only post messages to a FlowHandle bound to one shared
 * background thread, so fetching and showing run there in posting order. A fetch asks each
 * selected channel whether to request, reads the push domain, parses a message through
 * FlowMessageParser, stores it in FlowMessageDB and updates the channel's retry count. A show
 * calls tryShow on each selected auto-show channel, and both passes first check the open flag kept
 * in SharedPreferences.
 */
package com.common.lib.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.lib.config.DomainConfig;
import com.common.lib.config.GlobalConfig;
import com.common.lib.flow.callback.CallbackInfo;
import com.common.lib.flow.callback.IFlowCallback;
import com.common.lib.flow.callback.Status;
import com.common.lib.flow.channel.IFlowChannel;
import com.common.lib.flow.config.FlowConfig;
import com.common.lib.flow.mesage.FlowMessage;

import common.support.logging.util.LogMessageBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 推送管理
 */
public final class FlowManagerImpl extends FlowManager {

    public boolean mRunning;
    /**
     * Application context from GlobalConfig; FlowHandle uses it for all work instead of the
     * context passed to tryCheckGet or tryCheckShow.
     */
    public Context mApplicationContext;

    public FlowConfig mFlowConfig;
    public FlowMessageDB mFlowMessageDB;
    public HistoryCompat mHistoryCompat;

    public ReadWriteLock mFilterPackageLock = new ReentrantReadWriteLock();
    /**
     * Each entry is one caller-supplied list; duplicates are judged by List.equals, so a second
     * list with the same names in the same order is ignored.
     */
    public List<List<String>> mFilterPackageList = new ArrayList<>();

    public ReadWriteLock mCallbackLock = new ReentrantReadWriteLock();
    public ReadWriteLock mChannelLock = new ReentrantReadWriteLock();

    /**
     * 处理结果回调和推送通道，由读写锁保护
     */
    public final List<IFlowCallback> mPushCallback = new ArrayList<>();
    /**
     * Keyed by getChannelId(); adding a channel with an existing id replaces the earlier one.
     */
    public final Map<String, IFlowChannel> mPushChannel = new HashMap<>();

    /**
     * Shared by every instance and started in the static block, so getLooper() in the constructor
     * returns a running looper.
     */
    public static final HandlerThread sHandlerThread = new HandlerThread("flow_request_thread");

    public final FlowHandle mFlowHandle;

    public static final String TAB_NAME = "_lib_flow_config";
    public static final String KEY_OPEN = "is_open";
    public static final String URL_PATH = "/api/v1/message";

    static {
        sHandlerThread.start();
    }

    public FlowManagerImpl() {
        this.mApplicationContext = GlobalConfig.getInstance().getGlobalContext();
        this.mFlowHandle = new FlowHandle(sHandlerThread.getLooper());
        if (mFlowMessageDB == null) {
            synchronized (FlowManagerImpl.class) {
                if (mFlowMessageDB == null) {
                    mFlowMessageDB = new FlowMessageDB(mApplicationContext);
                }
            }
        }
    }

    /**
     * Moves the earlier send history into the history table, once per install.
     */
    @Override
    public FlowManager setHistoryCompat(HistoryCompat compat) {
        this.mHistoryCompat = compat;
        // Runs only while the compat flag is still unset; null lists and null ids are skipped, and
        // compat() then records that the copy is done.
        if (mHistoryCompat != null && mHistoryCompat.needCompat(mApplicationContext)) {
            List<Integer> histories = mHistoryCompat.getSendHistory();
            if (histories != null) {
                for (int i = 0; i < histories.size(); i++) {
                    Integer history = histories.get(i);
                    if (history != null) {
                        mFlowMessageDB.addPushedMessageHistory(history);
                    }
                }
            }
            mHistoryCompat.compat(mApplicationContext);
        }
        // The reference is dropped after the one-time copy, so no compat object is kept.
        mHistoryCompat = null;
        return this;
    }

    /**
     * 添加推送通道
     */
    @Override
    public FlowManager addFlowChannel(IFlowChannel channel) {
        if (channel == null) {
            return this;
        }
        mChannelLock.writeLock().lock();
        mPushChannel.put(channel.getChannelId(), channel);
        mChannelLock.writeLock().unlock();
        return this;
    }

    /**
     * 删除推送通道
     */
    @Override
    public FlowManager removeChannel(IFlowChannel channel) {
        if (channel == null) {
            return this;
        }
        mChannelLock.writeLock().lock();
        if (mPushChannel.containsKey(channel.getChannelId())) {
            mPushChannel.remove(channel.getChannelId());
        }
        mChannelLock.writeLock().unlock();
        return this;
    }

    /**
     * 添加处理结果回调
     */
    @Override
    public FlowManager addProcessCallback(IFlowCallback callback) {
        mCallbackLock.writeLock().lock();
        // Compared by equals, so registering the same callback twice keeps one entry.
        if (!mPushCallback.contains(callback)) {
            this.mPushCallback.add(callback);
        }
        mCallbackLock.writeLock().unlock();
        return this;
    }

    /**
     * 删除处理结果回调
     */
    @Override
    public FlowManager removeProcessCallback(IFlowCallback callback) {
        mCallbackLock.writeLock().lock();
        if (this.mPushCallback.contains(callback)) {
            this.mPushCallback.remove(callback);
        }
        mCallbackLock.writeLock().unlock();
        return this;
    }

    @Override
    public FlowManager setFlowConfig(FlowConfig flowConfig) {
        this.mFlowConfig = flowConfig;
        return this;
    }

    @Override
    public FlowConfig getFlowConfig() {
        return mFlowConfig;
    }

    /**
     * 启用推送
     */
    @Override
    public FlowManager open() {
        if (mApplicationContext != null) {
            SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
            // commit() writes synchronously, so isOpen() sees the new value at once.
            sharedPreferences.edit().putBoolean(KEY_OPEN, true).commit();
        }
        return this;
    }

    /**
     * 关闭推送
     */
    @Override
    public FlowManager close() {
        if (mApplicationContext != null) {
            SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(KEY_OPEN, false).commit();
        }
        return this;
    }

    /**
     * 是否开启
     */
    @Override
    public boolean isOpen() {
        if (mApplicationContext == null) {
            return false;
        }
        SharedPreferences sharedPreferences = mApplicationContext.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so pushing is on until close() is called; without a context it reports
        // closed.
        return sharedPreferences.getBoolean(KEY_OPEN, true);
    }


    @Override
    public void tryCheckGet(Context context, String... keys) {
        // Only posts to the background handler; the work runs later on the flow thread with the
        // application context.
        mFlowHandle.request(keys);
    }

    @Override
    public void tryCheckShow(Context context, String... keys) {
        mFlowHandle.show(keys);
    }

    /**
     * 添加需要过滤的包名列表
     */
    @Override
    public FlowManager addFilterPkgName(List<String> pkgNameList) {
        mFilterPackageLock.writeLock().lock();
        if (!mFilterPackageList.contains(pkgNameList)) {
            mFilterPackageList.add(pkgNameList);
        }
        mFilterPackageLock.writeLock().unlock();
        return this;
    }

    /**
     * 获取需要过滤的包名列表
     */
    @Override
    public List<List<String>> getFilterPackageList() {
        mFilterPackageLock.readLock().lock();
        // Returns a copy taken under the read lock, so callers iterate without holding the lock
        // while others add lists.
        List<List<String>> filterPackageList = new ArrayList<>(mFilterPackageList);
        mFilterPackageLock.readLock().unlock();
        return filterPackageList;
    }

    /**
     * 获取已经注册的处理结果回调
     */
    @Override
    public List<IFlowCallback> getProcessCallback() {
        mCallbackLock.readLock().lock();
        // Same copy-under-lock pattern as the filter list.
        List<IFlowCallback> callbacks = new ArrayList<>(mPushCallback);
        mCallbackLock.readLock().unlock();
        return callbacks;
    }

    /**
     * 获取指定id的推送通道
     */
    @Override
    public IFlowChannel getFlowChannel(String channelId) {
        mChannelLock.readLock().lock();
        IFlowChannel channel = mPushChannel.get(channelId);
        mChannelLock.readLock().unlock();
        return channel;
    }

    /**
     * 获取推送历史的id值
     */
    public List<Integer> getHistory(Context context) {
        return mFlowMessageDB.getPushedMessageHistory();
    }

    /**
     * 判断是否推送过
     */
    @Override
    public boolean inHistory(Context context, int id) {
        return mFlowMessageDB.inPushMessageHistory(id);
    }

    @Override
    public boolean addHistory(Context context, int id) {
        return mFlowMessageDB.addPushedMessageHistory(id);
    }

    @Override
    public boolean addHistory(Context context, FlowMessage notifyObject) {
        // A null message or a negative id is not recorded.
        if (notifyObject == null || notifyObject.getId() < 0) {
            return false;
        }
        return mFlowMessageDB.addPushedMessageHistory(notifyObject.getId());
    }

    /**
     * 添加一个需要推送的消息到数据库
     */
    @Override
    public boolean addMessage(Context context, FlowMessage message) {
        return mFlowMessageDB.addNeedPushMessage(message);
    }

    /**
     * 获取一个需要显示出来的消息
     */
    @Override
    public FlowMessage getNextMessage(Context context, String filter) {
        return mFlowMessageDB.getNeedPushMessage(filter);
    }

    @Override
    public boolean deleteMessage(Context context, int id) {
        return mFlowMessageDB.deleteNeedPushMessage(id);
    }

    /**
     * 处理push逻辑和参数
     */
    public class FlowHandle extends Handler {

        public final int MSG_REQUEST = 1;
        public final int MSG_SHOW = 2;
        public Context mApplication;

        /**
         * Runs on flow_request_thread; each request pass gets the current time in milliseconds as
         * its tag.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == MSG_REQUEST) {
                    reallyRequest(mApplicationContext, String.valueOf(System.currentTimeMillis()), (String[]) msg.obj);
                }
                if (msg.what == MSG_SHOW) {
                    reallyShow(mApplicationContext, (String[]) msg.obj);
                }
            }
        }

        public void request(String[] key) {
            Message message = new Message();
            message.what = MSG_REQUEST;
            message.obj = key;
            // Messages on one looper are handled in the order sent, so tryCheck's request pass is
            // handled before its show pass.
            this.sendMessage(message);
        }

        public void show(String[] key) {
            Message message = new Message();
            message.what = MSG_SHOW;
            message.obj = key;
            this.sendMessage(message);
        }

        private FlowHandle(Looper looper) {
            super(looper);
        }

        public void reallyRequest(Context context, final String requestTag, String... channelId) {
            if (!isOpen()) {
                // 没有开启推送，那么就不进行处理逻辑
                return;
            }

            List<String> channelIds = null;
            boolean hasTargetChannel = false; //是否指定渠道
            // A null or empty key array selects every channel; otherwise only channels whose map
            // key is listed, so keys {"a"} skips channel "b".
            if (channelId != null && channelId.length != 0) {
                hasTargetChannel = true;
                channelIds = Arrays.asList(channelId);
            }
            // The read lock is held for the whole pass, including each channel's request, so
            // addFlowChannel and removeChannel wait until the pass returns.
            mChannelLock.readLock().lock();
            try {
                Set<Entry<String, IFlowChannel>> set = mPushChannel.entrySet();
                for (Entry<String, IFlowChannel> entry : set) {
                    if (entry == null || entry.getValue() == null) {
                        continue;
                    }
                    String channel = entry.getKey();
                    if (!TextUtils.isEmpty(channel)
                            && (!hasTargetChannel || channelIds.contains(channel))) {
                        // Each channel gets its own tag, the pass tag plus "_" plus its key, for
                        // example "12345_a".
                        reallyRequest(context, LogMessageBuilder.concat(requestTag, "_", channel), entry.getValue());
                    }
                }
            } finally {
                mChannelLock.readLock().unlock();
            }
        }

        private void reallyRequest(final Context context, final String requestTag, final IFlowChannel channel) {
            if (channel == null) {
                return;
            }
            // 处理初始信息
            int retryCount = channel.getRetryCount(context); // 执行了当前请求的多少次
            long lastPushTime = channel.getLastPushTime(context); // 最后一次拉取时间
            channel.onStart(new CallbackInfo.Builder(channel.getChannelId(), requestTag, Status.PUSH_START).setRetryCount(retryCount).build());
            Logger.log("准备请求：" + channel.getChannelId());
            // The channel decides from its retry count and last fetch time whether to fetch now; a
            // refusal ends the attempt after onStart, with no onComplete.
            if (!channel.shouldRequestFlowMessage(context, retryCount, lastPushTime)) {
                Logger.log(LogMessageBuilder.begin("放弃请求：").append(channel.getChannelId()).toString());
                return;
            }
            Logger.log(LogMessageBuilder.begin("开始请求：").append(channel.getChannelId()).toString());

            // The fetch time is saved before the request, so a failed attempt still counts as the
            // last fetch for the channel's timing.
            channel.saveLastPushTime(context);

            channel.onRequestStart(new CallbackInfo.Builder(channel.getChannelId(), requestTag, Status.REQUEST_START).setRetryCount(retryCount).build());

            // An empty domain URL ends this attempt as a failed one, after every callback above
            // has already run.
            String url = GlobalConfig.getInstance().getDomainConfig().getDomainUrl(DomainConfig.DomainType.DOMAIN_TYPE_PUSH);
            if (TextUtils.isEmpty(url)) {
                channel.addRetryCount(context);
                channel.onComplete(new CallbackInfo.Builder(channel.getChannelId(), requestTag, Status.PUSH_COMPLETE).setRetryCount(retryCount).build());
                return;
            }

            // The active network's type is passed along with the database and channel, so parsing
            // can depend on the connection.
            FlowMessage message = FlowMessageParser.parser(context, mFlowMessageDB, channel, channel.getChannelId(), requestTag, getNetworkType(context));
            // A message stored ends the retries; otherwise the retry count grows and the channel
            // asks again after its back-off.
            if (message != null && addMessage(context, message)) {
                channel.resetRetryCount(context);
            } else {
                channel.addRetryCount(context);
            }

            // The retry count reported here is the value read before this attempt's reset or
            // increment.
            channel.onComplete(new CallbackInfo.Builder(channel.getChannelId(), requestTag, Status.PUSH_COMPLETE).setRetryCount(retryCount).build());
        }

        /**
         * ConnectivityManager's type of the active network, -1 without one.
         */
        private int getNetworkType(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info == null ? -1 : info.getType();
        }

        public void reallyShow(Context context, String... channelId) {
            if (!isOpen()) {
                // 没有开启推送，那么就不进行处理逻辑
                return;
            }

            List<String> channelIds = null;
            boolean hasTargetChannel = false;
            if (channelId != null && channelId.length != 0) {
                hasTargetChannel = true;
                channelIds = Arrays.asList(channelId);
            }
            // The read lock covers the loop, so channel registration waits while the tryShow calls
            // run.
            mChannelLock.readLock().lock();
            Set<Entry<String, IFlowChannel>> set = mPushChannel.entrySet();
            for (Entry<String, IFlowChannel> entry : set) {
                if (entry == null || entry.getValue() == null) continue;

                IFlowChannel value = entry.getValue();

                // Unlike the request pass, channels are matched by their own getChannelId() rather
                // than the map key, and only channels whose isAutoShow() is true are shown.
                String id = value.getChannelId();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                if (!hasTargetChannel || channelIds.contains(id)) {
                    if (entry.getValue().isAutoShow()) {
                        reallyShow(context, entry.getValue());
                    }
                }
            }
            mChannelLock.readLock().unlock();
        }

        private void reallyShow(Context context, IFlowChannel channel) {
            if (channel == null) {
                return;
            }
            channel.tryShow(context);
        }
    }

}
