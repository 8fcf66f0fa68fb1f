package com.pririvo.mvp.model.entity;

/**
 * EventBus message: "update" (fresh scan data) or "关闭扫描结果fragment" (the stopping of apps is
 * over, close the scan-result page).
 */
public class MessageEvent {
    public String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
