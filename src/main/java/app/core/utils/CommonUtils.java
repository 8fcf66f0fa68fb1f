package app.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * Toasts, the clipboard, and the app's preferences. get and put all use one preferences file,
     * the package name followed by "_preferences" (the file PreferenceManager's default
     * preferences use), so a value written under a key is read back under the same key whichever
     * caller wrote it. Only putBoolean writes into a file the caller names.
     */
    public static class AppUtils {

        private static SharedPreferences preferences(Context context) {
            return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }

        public static String get(Context context, String key, String defValue) {
            return preferences(context).getString(key, defValue);
        }

        public static boolean get(Context context, String key, boolean defValue) {
            return preferences(context).getBoolean(key, defValue);
        }

        public static void put(Context context, String key, String value) {
            preferences(context).edit().putString(key, value).apply();
        }

        public static void put(Context context, String key, boolean value) {
            preferences(context).edit().putBoolean(key, value).apply();
        }

        /**
         * Writes into the preferences file spName, opened with mode, not into the shared file
         * above.
         */
        public static void putBoolean(Context context, String spName, int mode, String key, boolean value) {
            context.getSharedPreferences(spName, mode).edit().putBoolean(key, value).apply();
        }

        /**
         * A short toast. Must be called on a thread with a Looper, as Toast requires.
         */
        public static void toast(Context context, String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Replaces the primary clip with text as plain text.
         */
        public static void copyToClipboard(Context context, String text) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        }

        /**
         * The device's model name, Build.MODEL, for example "P01Y".
         */
        public static String getDeviceModel(Context context) {
            return Build.MODEL;
        }

        /**
         * Formats a time in milliseconds since the epoch with a SimpleDateFormat pattern, in the
         * default locale and time zone.
         */
        public static String formatDate(long timeMillis, String pattern) {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
        }

        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }

        /**
         * Whether email is a non-empty e-mail address, by Patterns.EMAIL_ADDRESS.
         */
        public static boolean isEmail(String email) {
            return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }
}
