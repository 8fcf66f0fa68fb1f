/*
 * A class with no fields and just an empty public constructor; its instances differ only by type.
 */
package com.pririvo.app.event;

/**
 * 清理完成事件
 */
public class CleanSuccessEvent {

    public CleanSuccessEvent() {
    }
}
