/*
 * Turns epoch-millisecond timestamps into display text, either a relative "ago" phrase built from
 * localized string resources or a plain year-month-day date. The span constants are millisecond
 * lengths, each built from the one before it.
 */
package com.pririvo.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valrinor.filemanager.R;

import java.text.SimpleDateFormat;

public class TimeUtils {

    public static final long minute = 60 * 1000;// 1分钟

    public static final long hour = 60 * minute;// 1小时

    public static final long day = 24 * hour;// 1天

    public static final long month = 31 * day;// 月

    public static final long year = 12 * month;// 年

    /**
     * Picks the largest unit (day, hour or minute) that the elapsed time strictly exceeds, floors
     * the count, and uses the plural resource only when the count is above 1. For example, 150
     * minutes ago exceeds an hour, so r = 2 with the plural hour unit.
     */
    public static String getTimeFormatText(Context context, long date) {
        long diff = System.currentTimeMillis() - date;
        long r = 0;
        String unit = null;
        if (diff > day) {
            r = (diff / day);
            if (r > 1) {
                unit = context.getString(R.string.mine_clean_day_tip2);
            } else {
                unit = context.getString(R.string.mine_clean_day_tip3);
            }
        } else if (diff > hour) {
            r = (diff / hour);
            if (r > 1) {
                unit = context.getString(R.string.time_unit_hous);
            } else {
                unit = context.getString(R.string.time_unit_hour);
            }
        } else if (diff > minute) {
            r = (diff / minute);

            if (r > 1) {
                unit = context.getString(R.string.time_unit_mins);
            } else {
                unit = context.getString(R.string.time_unit_min);

            }
        }
        // Spans of one minute or less, and future dates (negative diff), leave unit null, so they
        // fall through to the "just now" text.
        if (!TextUtils.isEmpty(unit) && (r >= 1)) {
            unit = r + " " + unit + " " + context.getString(R.string.time_ago);
        } else {
            unit = context.getString(R.string.time_just_now);
        }

        return unit;
    }

    public static String getTime(long timeStamp) {
        // Formats with the default locale and time zone, so the same timestamp can print a
        // different day on another device.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        return sdf.format(timeStamp); // 时间戳转换成时间
    }
}
