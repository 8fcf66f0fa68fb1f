package debug.log;

import android.util.Log;

/**
 * The app's logger. Every message goes to android.util.Log under the one tag "DebugLog", and
 * only while isDebug is true. A null message is logged as "null".
 */
public class AppLogger {

    private static final String TAG = "DebugLog";

    /**
     * When false, nothing is logged. Callers that build costly messages read it first.
     */
    public static boolean isDebug = true;

    public static void log(String message) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logInfo(String message) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void warn(String message) {
        if (isDebug) {
            Log.w(TAG, String.valueOf(message));
        }
    }

    public static void error(String message) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void logException(Throwable throwable) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        }
    }
}
