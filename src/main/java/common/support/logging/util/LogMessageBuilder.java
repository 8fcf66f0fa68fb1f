package common.support.logging.util;

import android.util.Log;

/**
 * String concatenation that R8 had outlined from its callers. Each member does what the
 * expression it replaced did: the String forms equal a + b (+ ...), null parts becoming "null",
 * and the StringBuilder forms return a new builder holding the parts, for the caller to append
 * to.
 */
public class LogMessageBuilder {

    public static StringBuilder begin(String start) {
        return new StringBuilder().append(start);
    }

    public static StringBuilder begin(String start, String next) {
        return new StringBuilder().append(start).append(next);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /**
     * Logs at error level under tag the text in message followed by the throwable's message, for
     * example "getJson IOException: " + e.getMessage().
     */
    public static void logError(Throwable throwable, StringBuilder message, String tag) {
        Log.e(tag, message.append(throwable.getMessage()).toString());
    }

    /**
     * The event name of an ad type, for example "ad_native" and "show" give "ad_native_show".
     */
    public static String build(String adType, String event) {
        return adType + "_" + event;
    }

    /**
     * The value followed by its unit, for example 41 and "℃" give "41℃".
     */
    public static String formatWithUnit(int value, String unit) {
        return value + unit;
    }
}
