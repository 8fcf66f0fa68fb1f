/*
 * Declares the push-flow manager that the app reaches through getInstance(). Callers register
 * channels and result callbacks, open or close the feature, and call tryCheck, which first asks
 * channels to fetch new messages and then to show stored ones. Pending messages are added, read
 * and deleted by id, and a separate history of pushed ids lets a message be recognised as already
 * sent. HistoryCompat lets an app hand over ids pushed earlier, with a flag in its own
 * SharedPreferences file recording whether that hand-over has happened.
 */
package com.common.lib.flow;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.lib.flow.callback.IFlowCallback;
import com.common.lib.flow.channel.IFlowChannel;
import com.common.lib.flow.config.FlowConfig;
import com.common.lib.flow.mesage.FlowMessage;
import com.common.lib.protocol.impl.ImplUtil;

import java.util.List;

/**
 * 推送管理
 */
public abstract class FlowManager {

    /**
     * 返回FlowManager实例
     */
    public static FlowManager getInstance() {
        return ImplUtil.getInstance(FlowManager.class);
    }

    /**
     * 添加推送通道
     */
    public abstract FlowManager addFlowChannel(IFlowChannel channel);


    /**
     * 删除推送通道
     */
    public abstract FlowManager removeChannel(IFlowChannel channel);

    /**
     * 添加处理结果回调
     */
    public abstract FlowManager addProcessCallback(IFlowCallback callback);

    /**
     * 删除处理结果回调
     */
    public abstract FlowManager removeProcessCallback(IFlowCallback callback);

    /**
     * 设置需要的配置信息
     */
    public abstract FlowManager setFlowConfig(FlowConfig flowConfig);

    /**
     * 获取当前配置的FlowConfig
     */
    public abstract FlowConfig getFlowConfig();

    /**
     * 启用推送
     */
    public abstract FlowManager open();

    /**
     * 关闭推送
     */
    public abstract FlowManager close();

    /**
     * 是否开启
     */
    public abstract boolean isOpen();

    /**
     * 启动一次消息的加载获取，并尝试显示设置了autoShow的通道
     */
    public final void tryCheck(final Context context, final String... keys) {
        // A null keys array calls the no-key overloads, which then receive an empty array; in both
        // branches the fetch is requested before the show.
        if (keys == null) {
            tryCheckGet(context);
            tryCheckShow(context);
        } else {
            tryCheckGet(context, keys);
            tryCheckShow(context, keys);
        }
    }

    /**
     * 终端尝试去获取新的消息
     */
    public abstract void tryCheckGet(Context context, String... keys);

    /**
     * 终端尝试去显示消息
     */
    public abstract void tryCheckShow(Context context, String... keys);

    /**
     * 添加需要过滤的包名列表
     */
    public abstract FlowManager addFilterPkgName(List<String> pkgNameList);

    /**
     * 获取需要过滤的包名列表
     */
    public abstract List<List<String>> getFilterPackageList();

    /**
     * 获取已经注册的处理结果回调
     */
    public abstract List<IFlowCallback> getProcessCallback();

    /**
     * 获取指定id的推送通道
     */
    public abstract IFlowChannel getFlowChannel(String channelId);

    /**
     * 判断消息是否推送过
     */
    public abstract boolean inHistory(Context context, int id);

    /**
     * 添加推送历史ID
     */
    public abstract boolean addHistory(Context context, int id);

    /**
     * 添加推送历史
     */
    public abstract boolean addHistory(Context context, FlowMessage message);

    /**
     * 添加一个需要推送的消息到数据库
     */
    public abstract boolean addMessage(Context context, FlowMessage message);

    /**
     * 获取一个需要显示出来的消息
     */
    public abstract FlowMessage getNextMessage(Context context, String filter);

    /**
     * 删除已经处理的消息
     */
    public boolean deleteMessage(Context context, FlowMessage message) {
        // Deletes by the message's id, so message must not be null.
        return deleteMessage(context, message.getId());
    }

    /**
     * 删除已经处理的消息
     */
    public abstract boolean deleteMessage(Context context, int id);

    /**
     * 设置以前推送记录的兼容模式
     *
     * @param compat 读取以前历史的回调
     */
    public abstract FlowManager setHistoryCompat(HistoryCompat compat);

    public static abstract class HistoryCompat {

        public static final String TAB_NAME = "push_compat_history";

        public abstract List<Integer> getSendHistory();

        public final void compat(Context router) {
            SharedPreferences sharedPreferences = router.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
            // commit() writes synchronously, so needCompat returns false from now on, including in
            // a process started right after.
            sharedPreferences.edit().putBoolean("COMPAT", false).commit();
        }

        public final boolean needCompat(Context router) {
            SharedPreferences sharedPreferences = router.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
            // Defaults to true, so compatibility counts as needed until compat() has run once.
            return sharedPreferences.getBoolean("COMPAT", true);
        }
    }
}
