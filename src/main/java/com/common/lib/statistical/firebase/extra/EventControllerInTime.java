/*
 * Controls a fixed list of event names by a time window: a listed event is claimed, and it may be
 * sent only while the current time lies strictly between the start and end instants. The window is
 * fixed at construction, built either from a yyyyMMdd date read as midnight UTC+8 or from a raw
 * timestamp, and an end that would pass Long.MAX_VALUE is held there.
 */
package com.common.lib.statistical.firebase.extra;

import android.content.Context;

import com.common.lib.statistical.firebase.EventController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 统计 Event，指定时间内的统计
 */
public class EventControllerInTime extends EventController {

    public final static long ALWAYS = Long.MAX_VALUE; // 永久
    public final static long FOUR_WEEKS = TimeUnit.DAYS.toMillis(4*7); // 四周
    public final static long TWO_WEEKS = TimeUnit.DAYS.toMillis(2*7); // 两周

    public long mStartTime;
    public long mEndTime;
    public List<String> mList = new ArrayList<>();

    /**
     * @param startDate 开始日期，格式：yyyyMMdd，如：20191012
     * @param duration 持续时间
     * @param eventNames 需要进行特殊控制的 Event
     */
    public EventControllerInTime(String startDate, long duration, List<String> eventNames) {
        SimpleDateFormat expectedPattern = new SimpleDateFormat("yyyyMMdd", Locale.US);
        expectedPattern.setTimeZone(TimeZone.getTimeZone("UTC"));
        long startTime = 0;
        try {
            // Parsed as midnight UTC, then moved back 8 hours to midnight UTC+8, which is 16:00
            // UTC of the day before. A parse failure leaves startTime at 0, the epoch.
            startTime = expectedPattern.parse(startDate).getTime();
            startTime -= TimeUnit.HOURS.toMillis(8); // 按 UTC+8 的零点计算
        } catch (ParseException e) {
            e.printStackTrace();
        }
        initTime(startTime, duration, eventNames);
    }

    /**
     * @param millisStartTime 时间戳，获取方式：<code>{@link System#currentTimeMillis()}</code>
     * @param duration 持续
     * @param eventNames 需要进行特殊控制的 Event
     */
    public EventControllerInTime(long millisStartTime, long duration, List<String> eventNames) {
        initTime(millisStartTime, duration, eventNames);
    }

    private void initTime(long startTime, long duration, List<String> eventNames) {
        mStartTime = startTime;
        // Example: a start of 1000 with ALWAYS wraps to a negative sum, and the check below sets
        // it back to ALWAYS; a start of 0 gives ALWAYS directly.
        mEndTime = mStartTime + duration;
        // 连续时间处理
        if(mStartTime >= 0 && duration >= 0 && mEndTime <= 0) {
            // 当开始时间大于0，需要统计的时间大于0，开始时间+持续时间的结束时间小于0，则表明add溢出，设置为最大值
            mEndTime = EventControllerInTime.ALWAYS;
        }
        if(eventNames != null) {
            mList.addAll(eventNames);
        }
    }


    @Override
    public boolean needController(Context context, String eventName) {
        return mList.contains(eventName);
    }

    @Override
    public boolean needSend(Context context, String eventName) {

        long currentTime = System.currentTimeMillis();
        // Both bounds are exclusive.
        return currentTime > mStartTime && currentTime < mEndTime;
    }
}
