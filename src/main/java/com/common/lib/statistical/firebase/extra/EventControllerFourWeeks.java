/*
 * Allows its listed events for 28 days from midnight UTC+8 of the given yyyyMMdd date.
 */
package com.common.lib.statistical.firebase.extra;

import java.util.List;

/**
 * 四周内的数据
 */
public class EventControllerFourWeeks extends EventControllerInTime {

    public EventControllerFourWeeks(String startDate, List<String> eventNames) {
        super(startDate, FOUR_WEEKS, eventNames);
    }
}
