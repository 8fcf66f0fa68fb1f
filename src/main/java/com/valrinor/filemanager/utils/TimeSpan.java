/*
 * Converts whole time units to milliseconds by passing each larger unit down to seconds, and
 * formats either the current date or a millisecond timestamp as text.
 */
package com.valrinor.filemanager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for converting time units to milliseconds and for formatting dates.
 */
@SuppressWarnings("unused")
public class TimeSpan {

    public static long fromSeconds(int seconds) {
        return seconds * 1000L;
    }

    public static long fromMinutes(int minutes) {
        // The product minutes * 60 is worked out in int before the long multiply in fromSeconds.
        // For example, fromDays(2) goes through fromHours(48), fromMinutes(2880) and
        // fromSeconds(172800), which gives 172,800,000 ms.
        return fromSeconds(minutes * 60);
    }

    public static long fromHours(int hours) {
        return fromMinutes(hours * 60);
    }

    public static long fromDays(int days) {
        return fromHours(days * 24);
    }

    public static String getDateStringForLockScreen() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM-dd-yyyy", Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }

    public static String formatDate(long timeStemp) {
        // A zero timestamp returns an empty string instead of the formatted epoch.
        if (timeStemp == 0) {
            return "";
        }

        // The 12-hour clock with an AM/PM marker uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm a");
        return sdf.format(timeStemp);
    }
}
