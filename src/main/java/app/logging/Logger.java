/*
 * Writes messages to the Android log at five severity levels through a shared singleton whose
 * fields control output. Every method except the two error methods first compares the configured
 * level with its own level. When logging is enabled, each method sends text to logcat; all but
 * debug build that text with formatMessage. formatMessage adds a UTC timestamp and the tag through
 * formatPrefix.
 */
package app.logging;

import android.util.Log;

import base.core.text.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Logger {
    /**
     * The static methods read enabled, tag and level from this shared instance, so changing its
     * fields affects every caller.
     */
    public static Logger instance = new Logger();

    /**
     * When false, nothing reaches logcat, but the level check and the formatPrefix call still run.
     */
    public boolean enabled = true;
    /**
     * Until set, string concatenation puts the text "null" in the tag slot of the prefix.
     */
    public String tag = null;

    /**
     * compareTo uses declaration order, so Error is lowest and Debug highest; the int given to
     * each constant is not stored.
     */
    public enum Level {
        Error(0),
        Warn(1),
        Info(2),
        Verbose(3),
        Debug(4);

        Level(int value) {}
    }

    /**
     * Debug has the highest ordinal, so by default every level passes its check.
     */
    public Level level = Level.Debug;

    /**
     * Error output skips the level check and is suppressed only by enabled.
     */
    public static void error(String activityName, String errorMsg, String extraMsg, ErrorType errorType) {
        if (instance.enabled) {
            Log.e(activityName, formatMessage(errorMsg, extraMsg, errorType));
        }
        formatPrefix(errorMsg);
    }

    public static void errorWithThrowable(String activityName, String errorMsg, String extraMsg, ErrorType errorType, Throwable e) {
        if (instance.enabled) {
            Log.e(activityName, formatMessage(errorMsg, extraMsg, errorType), e);
        }

        StringBuilder builder = new StringBuilder();
        if (extraMsg != null) {
            builder.append(extraMsg);
        }

        if (e != null) {
            builder.append(" ");
            builder.append(Log.getStackTraceString(e));
        }
        builder.toString();

        formatPrefix(errorMsg);
    }

    public static void warn(String activityName, String errorMsg, String extraMsg, ErrorType errorType) {
        // With level Info, ordinal 2 is compared with Warn's 1 and the warning is logged; with
        // level Error (0), it is skipped.
        if (instance.level.compareTo(Level.Warn) >= 0) {
            if (instance.enabled) {
                Log.w(activityName, formatMessage(errorMsg, extraMsg, errorType));
            }
            formatPrefix(errorMsg);
        }
    }

    public static void info(String activityName, String infoMsg, String extraMsg) {
        if (instance.level.compareTo(Level.Info) >= 0) {
            if (instance.enabled) {
                Log.i(activityName, formatMessage(infoMsg, extraMsg, null));
            }
            formatPrefix(infoMsg);
        }
    }

    public static void debug(String activityName, String debugMsg) {
        if (instance.level.compareTo(Level.Debug) >= 0) {
            // Null or empty debug messages are dropped before any output.
            if (!StringUtil.isEmpty(debugMsg)) {
                // Debug messages go to logcat without the prefix
                if (instance.enabled) {
                    Log.d(activityName, debugMsg);
                }
                formatPrefix(debugMsg);           }
        }
    }

    public static void verbose(String activityName, String verboseMsg) {
        if (instance.level.compareTo(Level.Verbose) >= 0) {
            if (instance.enabled) {
                Log.v(activityName, formatMessage(verboseMsg, null, null));
            }
            formatPrefix(verboseMsg);
        }

    }


    /**
     * Builds "timestamp-tag-message ver:1.1.19"; a null message leaves its slot empty, giving
     * "timestamp-tag- ver:1.1.19".
     */
    public static String formatPrefix(String origMsg) {

        if (null != origMsg) {
            String timestamp = currentTimestamp();
            String tagValue = instance.tag;
            BuildInfo.getVersionName();
            return (timestamp + "-" + tagValue + "-" + origMsg
                    + " ver:1.1.19");
        } else {
            String timestamp = currentTimestamp();
            String tagValue = instance.tag;
            BuildInfo.getVersionName();
            return (timestamp + "-" + tagValue + "-"
                    + " ver:1.1.19");
        }

    }

    /**
     * Output is "TYPE:" then the prefixed primary message, then a space and the extra text; a null
     * primaryMsg omits the whole prefix, timestamp included.
     */
    public static String formatMessage(String primaryMsg, String extraMsg, ErrorType errorType) {
        StringBuilder builder = new StringBuilder();


        if (null != errorType) {
            builder.append(errorType.name());
            builder.append(":");
        }

        if (primaryMsg != null) {
            builder.append(formatPrefix(primaryMsg));
        }



        if (extraMsg != null) {
            builder.append(" ");
            builder.append(extraMsg);
        }

        return builder.toString();
    }

    public static String currentTimestamp()
    {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe to
        // share.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // UTC keeps timestamps independent of the device's time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }

}
