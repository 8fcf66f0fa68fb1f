/*
 * Window starts at the epoch and ends at Long.MAX_VALUE, so listed events are always sent.
 */
package com.common.lib.statistical.firebase.extra;

import java.util.List;

/**
 * 永久的数据
 */
public class EventControllerAlways extends EventControllerInTime {

    public EventControllerAlways(List<String> eventNames) {
        super(0L, ALWAYS, eventNames);
    }
}
