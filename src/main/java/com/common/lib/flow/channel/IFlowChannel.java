/*
 * Base for a display channel that takes queued flow messages from the FlowManager singleton,
 * decides whether to show one, and forwards each lifecycle event to the manager's registered
 * process callbacks. tryShow drives the sequence: it checks the open flag, fetches the next
 * message for getChannelId, asks the subclass's shouldShowFlowMessage gate, then runs
 * onPrepareShow and onShow, with a success or failure callback after each step. Counters and
 * timestamps live in one static SharedPreferences file shared by all channels, and getKeyName adds
 * a per-channel suffix to each key so channels keep separate values.
 */
package com.common.lib.flow.channel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.lib.flow.FlowManager;
import com.common.lib.flow.callback.CallbackInfo;
import com.common.lib.flow.callback.ICallbackInfo;
import com.common.lib.flow.callback.IFlowCallback;
import com.common.lib.flow.callback.Status;
import com.common.lib.flow.mesage.FlowMessage;

import java.util.List;

public abstract class IFlowChannel implements IFlowRequestController, IFlowShowController, IFlowCallback {

    /**
     * These are base key names only; every read and write passes them through getKeyName, so the
     * stored key is usually the base name plus _ plus the channel id.
     */
    public static final String KEY_LAST_PUSH_TIME = "LAST_PUSH_TIME";
    public static final String KEY_LAST_SHOW_TIME = "LAST_SHOW_TIME";
    public static final String KEY_PUSH_RETRY_COUNT = "PUSH_RETRY_COUNT";
    public static final String KEY_PUSH_SHOW_COUNT = "PUSH_SHOW_COUNT";
    public static final String SP_NAME = "lib_push_db";
    /**
     * Static and shared by every channel instance; getSp fills it once using double-checked
     * locking, which is why it is volatile.
     */
    public static volatile SharedPreferences sSp;
    /**
     * Captured at construction; onShowSuccessCallBack uses this field, while tryShow and the
     * callback dispatchers call FlowManager.getInstance() each time.
     */
    public FlowManager mFlowManager;


    public IFlowChannel() {
        mFlowManager = FlowManager.getInstance();
    }


    /**
     * 获取下载的渠道名
     */
    public abstract String getDownloadCampaign();

    public abstract boolean isAutoShow();

    /**
     * 获取channelId
     */
    public abstract String getChannelId();

    /**
     * 展示推送
     */
    public abstract boolean onShow(Context context, FlowMessage baseFlow, ICallbackInfo info);

    /**
     * 准备推送
     */
    public abstract boolean onPrepareShow(Context context, FlowMessage baseFlow, ICallbackInfo info);

    /**
     * Final, so subclasses customise only the hooks. Returns true only when a message was found,
     * allowed, prepared and shown, and only that path reaches onShowSuccessCallBack.
     */
    public final boolean tryShow(Context context) {
        //检查是否开启推送
        if (!FlowManager.getInstance().isOpen()) {
            return false;
        }
        //获取下一条推送
        FlowMessage message = FlowManager.getInstance().getNextMessage(context, getChannelId());
        // No queued message for this channel. This exit and the other two before onPrepareShow
        // return without notifying any callback.
        if (message == null) {
            return false;
        }
        //判断是否允许推送
        if (!shouldShowFlowMessage(context, getShowCount(context), getLastShowTime(context))) {
            return false;
        }
        // Starts at PUSH_START and is moved to PREPARE_SHOW_SUCCESS or PREPARE_SHOW_FAILED before
        // listeners get it, so each listener sees the outcome status.
        ICallbackInfo prepareInfo = new CallbackInfo.Builder(message.getChannelId(),message.getUniqueId(),Status.PUSH_START).build();
        //准备推送的自定义操作
        if (onPrepareShow(context, message,prepareInfo)) {
            //准备推送成功
            prepareInfo.changeStatus(Status.PREPARE_SHOW_SUCCESS);
            onPrepareShowSuccess(prepareInfo);
            // A second info object for the show phase, again starting at PUSH_START, so listeners
            // get separate records for prepare and show.
            ICallbackInfo showInfo = new CallbackInfo.Builder(message.getChannelId(),message.getUniqueId(),Status.PUSH_START).build();
            //推送的自定义操作
            boolean isSuccess = onShow(context, message, showInfo);
            if (isSuccess) {
                //展示成功
                showInfo.changeStatus(Status.SHOW_SUCCESS);
                // Listeners are notified before onShowSuccessCallBack deletes the message, records
                // it in history and increments the show count.
                onShowSuccess(showInfo);
                //展示成功的回调
                onShowSuccessCallBack(context, message);
            } else {
                //展示失败
                showInfo.changeStatus(Status.SHOW_FAILED);
                // A failed show leaves the message undeleted and the show count unchanged.
                onShowFailed(showInfo);
            }
            return isSuccess;
        } else {
            prepareInfo.changeStatus(Status.PREPARE_SHOW_FAILED);
            onPrepareShowFailed(prepareInfo);
        }
        return false;
    }

    /**
     * Overridable success bookkeeping keyed by the message's getId. An override that skips the
     * super call also skips the delete, the history entry and the count increment.
     */
    public void onShowSuccessCallBack(Context context, FlowMessage flowMessage) {
        //删除这条消息
        mFlowManager.deleteMessage(context, flowMessage.getId());
        //把这个Id加入到history当中
        mFlowManager.addHistory(context, flowMessage.getId());
        //把推送的次数加1
        addShowCount(context);
    }

    /**
     * Reads the per-channel count, then writes it back plus one. With the -1 default the first
     * call stores 0 and the next stores 1. commit() writes synchronously before returning.
     */
    public final void addShowCount(Context context) {
        int old = getShowCount(context);
        getEditor(context).putInt(getKeyName(context, this, KEY_PUSH_SHOW_COUNT), old + 1).commit();
    }

    private SharedPreferences.Editor getEditor(Context context) {
        return getSp(context).edit();
    }

    /**
     * A null channel returns the bare key. Channel id "17001" also keeps the bare key, and any
     * other id is appended. For example, PUSH_SHOW_COUNT with id 42 gives PUSH_SHOW_COUNT_42, and
     * a null id gives PUSH_SHOW_COUNT_null.
     */
    private String getKeyName(Context context, IFlowChannel flowChannel, String key) {
        if (flowChannel != null) {
            String channel = flowChannel.getChannelId();
            if (!TextUtils.equals(channel, "17001")) {
                key = new StringBuilder().append(key).append("_").append(channel).toString();
            }
        }
        return key;
    }

    /**
     * Lazily opens the shared file named SP_NAME in private mode. The second null check inside the
     * lock stops two threads from both creating it.
     */
    private SharedPreferences getSp(Context context) {
        if (sSp == null) {
            synchronized (IFlowChannel.class) {
                if (sSp == null) {
                    // Resolves through the application context, because the result is cached
                    // statically and reused by every later caller.
                    sSp = (context instanceof Application ? context
                            : context.getApplicationContext()).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                }
            }
        }
        return sSp;
    }

    /**
     * Same read-then-write as addShowCount. Starting from the -1 default, successive calls store
     * 0, 1, 2, matching the someTimeLoadCount values IFlowRequestController describes.
     */
    public final void addRetryCount(Context context) {
        int old = getRetryCount(context);
        getEditor(context).putInt(getKeyName(context, this, KEY_PUSH_RETRY_COUNT), old + 1).commit();
    }

    public final int getRetryCount(Context context) {
        return getSp(context).getInt(getKeyName(context, this, KEY_PUSH_RETRY_COUNT), -1);
    }

    /**
     * Stores wall-clock milliseconds. getLastPushTime returns 0 until this is first called, the
     * value IFlowRequestController treats as the first entry.
     */
    public final void saveLastPushTime(Context context) {
        getEditor(context).putLong(getKeyName(context, this, KEY_LAST_PUSH_TIME)
                , System.currentTimeMillis()).commit();
    }

    public final int getShowCount(Context context) {
        return getSp(context).getInt(getKeyName(context, this, KEY_PUSH_SHOW_COUNT), -1);
    }

    public final void saveLastShowTime(Context context) {
        getEditor(context).putLong(getKeyName(context, this, KEY_LAST_SHOW_TIME), System.currentTimeMillis()).commit();
    }

    /**
     * Writes -1 rather than removing the key; this reads the same as the absent-key default and
     * returns the channel to its first-pull state.
     */
    public final void resetRetryCount(Context context) {
        getEditor(context).putInt(getKeyName(context, this, KEY_PUSH_RETRY_COUNT), -1).commit();
    }

    public final long getLastShowTime(Context context) {
        return getSp(context).getLong(getKeyName(context, this, KEY_LAST_SHOW_TIME), 0);
    }

    public final long getLastPushTime(Context context) {
        return getSp(context).getLong(getKeyName(context, this, KEY_LAST_PUSH_TIME), 0);
    }


    /**
     * Each IFlowCallback method below forwards the event the same way: it fetches the manager's
     * process callback list, locks on it, and passes the event to every non-null entry in list
     * order.
     */
    @Override
    public void onStart(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        // Holds the list's monitor while listeners run, so other code that synchronizes on this
        // list waits until dispatch ends.
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onStart(info);
                }
            }
        }
    }

    @Override
    public void onRequestStart(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onRequestStart(info);
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onRequestSuccess(info);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onRequestFailed(info);
                }
            }
        }
    }

    @Override
    public void onParseSuccess(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onParseSuccess(info);
                }
            }
        }
    }

    @Override
    public void onParseFailed(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onParseFailed(info);
                }
            }
        }
    }

    /**
     * Reached from tryShow when onPrepareShow returns false; listeners get the info with status
     * PREPARE_SHOW_FAILED.
     */
    @Override
    public void onPrepareShowFailed(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onPrepareShowFailed(info);
                }
            }
        }
    }

    /**
     * Reached from tryShow after a successful onPrepareShow and before onShow runs.
     */
    @Override
    public void onPrepareShowSuccess(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onPrepareShowSuccess(info);
                }
            }
        }
    }

    /**
     * Reached from tryShow when onShow returns false, with status SHOW_FAILED.
     */
    @Override
    public void onShowFailed(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onShowFailed(info);
                }
            }
        }
    }

    @Override
    public void onShowSuccess(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onShowSuccess(info);
                }
            }
        }
    }

    @Override
    public void onCancel(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onCancel(info);
                }
            }
        }
    }

    /**
     * tryShow does not raise onStart, the request and parse events, onCancel, onComplete or
     * onAction; these only forward whatever info their caller supplies.
     */
    @Override
    public void onComplete(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onComplete(info);
                }
            }
        }
    }

    @Override
    public void onAction(ICallbackInfo info) {
        List<IFlowCallback> processCallback = FlowManager.getInstance().getProcessCallback();
        synchronized (processCallback) {
            for (IFlowCallback callback : processCallback) {
                if (callback != null) {
                    callback.onAction(info);
                }
            }
        }
    }
}
