/*
 * A class with no fields and only a no-argument constructor; an instance carries nothing beyond
 * its type.
 */
package com.pririvo.app.event;

/**
 * 结束页面事件
 */
public class FinishPageShowEvent {

    public FinishPageShowEvent() {
    }
}
