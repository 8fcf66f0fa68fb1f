/*
 * Declares one callback per stage a push passes through: the start entry, reporting, parsing,
 * filtering, showing the notification, the user's click or dismissal, and final completion. Each
 * receives the ICallbackInfo for that stage, and FlowExceptionCallback uses them to persist
 * progress.
 */
package com.common.lib.flow.callback;

public interface IFlowCallback {

    /**
     * 数据历经各个阶段的入口
     */
    void onStart(ICallbackInfo info);


    /**
     * 开始上报之前
     */
    void onRequestStart(ICallbackInfo info);

    /**
     * 上报成功
     */
    void onRequestSuccess(ICallbackInfo info);

    /**
     * 上报失败
     */
    void onRequestFailed(ICallbackInfo info);

    /**
     * 接收到数据
     */
    void onParseSuccess(ICallbackInfo info);

    /**
     * 解析失败
     */
    void onParseFailed(ICallbackInfo info);

    /**
     * 通过过滤，准备处理消息
     */
    void onPrepareShowSuccess(ICallbackInfo info);

    /**
     * 未通过过滤，不做处理
     */
    void onPrepareShowFailed(ICallbackInfo info);

    /**
     * 通知栏展现成功
     */
    void onShowSuccess(ICallbackInfo info);

    /**
     *通知栏展现失败
     */
    void onShowFailed(ICallbackInfo info);

    /**
     * 收到推送消息，点击了消息
     */
    void onAction(ICallbackInfo info);

    /**
     * 收到推送消息，取消了消息
     */
    void onCancel(ICallbackInfo info);

    /**
     * 消息触动结束
     */
    void onComplete(ICallbackInfo info);






}
