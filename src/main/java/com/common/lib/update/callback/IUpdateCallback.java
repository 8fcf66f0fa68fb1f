package com.common.lib.update.callback;

import com.common.lib.update.IUpdateChannel;

/**
 * Listener for each stage of an update check, in the same order as the STATUS_ constants in
 * CallbackInfo, from begin request to skip. Show and action events also receive the IUpdateChannel
 * involved.
 */
public interface IUpdateCallback {

    /**
     * 开始请求更新
     *
     * @param info
     */
    void onBeginRequest(CallbackInfo info);

    /**
     * 请求更新成功
     *
     * @param info
     */
    void onRequestSuccess(CallbackInfo info);

    /**
     * 请求更新失败
     *
     * @param info
     */
    void onRequestFailed(CallbackInfo info);

    /**
     * 解析成功
     *
     * @param info
     */
    void onParseSuccess(CallbackInfo info);

    /**
     * 解析失败
     *
     * @param info
     */
    void onParseFailed(CallbackInfo info);

    /**
     * 显示成功
     *
     * @param channel
     * @param info
     */
    void onShowSuccess(IUpdateChannel channel, CallbackInfo info);

    /**
     * 显示失败
     *
     * @param channel
     * @param info
     */
    void onShowFailed(IUpdateChannel channel, CallbackInfo info);

    /**
     * 点击取消
     *
     * @param channel
     * @param info
     */
    void onActionCancel(IUpdateChannel channel, CallbackInfo info);

    /**
     * 点击更新
     *
     * @param channel
     * @param info
     */
    void onActionUpdate(IUpdateChannel channel, CallbackInfo info);

    /**
     * 点击跳过
     *
     * @param channel
     * @param info
     */
    void onActionSkip(IUpdateChannel channel, CallbackInfo info);

}
