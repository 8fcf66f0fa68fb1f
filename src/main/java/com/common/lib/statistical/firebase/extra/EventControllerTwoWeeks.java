/*
 * Allows its listed events for 14 days from midnight UTC+8 of the given yyyyMMdd date.
 */
package com.common.lib.statistical.firebase.extra;

import java.util.List;

/**
 * 两周内的数据
 */
public class EventControllerTwoWeeks extends EventControllerInTime {

    public EventControllerTwoWeeks(String startDate, List<String> eventNames) {
        super(startDate, TWO_WEEKS, eventNames);
    }
}
