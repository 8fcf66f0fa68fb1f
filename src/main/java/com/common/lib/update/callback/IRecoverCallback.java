package com.common.lib.update.callback;

import com.common.lib.update.message.RecoverMessage;

/**
 * Listener for the recover flow. Request and parse stages receive a CallbackInfo. Notification and
 * guide events receive the RecoverMessage involved, and guide events also say whether Google Play
 * was found.
 */
public interface IRecoverCallback {

    /**
     * 请求数据开始
     *
     * @param info
     */
    void onBeginRequest(CallbackInfo info);

    /**
     * 请求数据成功
     *
     * @param info
     */
    void onRequestSuccess(CallbackInfo info);

    /**
     * 请求数据失败
     *
     * @param info
     */
    void onRequestFailed(CallbackInfo info);

    /**
     * 解析数据成功
     *
     * @param info
     */
    void onParseSuccess(CallbackInfo info);

    /**
     * 解析数据失败
     *
     * @param info
     */
    void onParseFailed(CallbackInfo info);

    /**
     * 通知显示
     *
     * @param recoverMessage
     */
    void onRecoverNotificationShow(RecoverMessage recoverMessage);

    /**
     * 通知点击事件
     *
     * @param recoverMessage
     */
    void onRecoverNotificationClick(RecoverMessage recoverMessage);

    /**
     * 引导页展示
     *
     * @param message
     * @param hasGooglePlay
     */
    void onRecoverGuideShow(RecoverMessage message, boolean hasGooglePlay);

    /**
     * 引导页点击
     *
     * @param message
     * @param hasGooglePlay
     */
    void onRecoverGuideClick(RecoverMessage message, boolean hasGooglePlay);

}
