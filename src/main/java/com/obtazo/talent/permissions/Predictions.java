/*
 * Static guards used before touching an Activity or starting a request: main-thread checks,
 * Activity and Context validity, and null-safe helpers.
 */
package com.obtazo.talent.permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Predictions {

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isOnBackgroundThread() {
        return !isOnMainThread();
    }

    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static boolean isValidateActivity(Activity activity) {
        // A null or finishing Activity is invalid. isDestroyed is only available from API 17, so
        // older devices rely on the finishing check alone.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        }
        return true;
    }

    public static boolean isValidateContext(Context context) {
        if (context == null) {
            return false;
        }
        // Any non-null context that is not an Activity counts as valid.
        if (context instanceof Activity) {
            return isValidateActivity((Activity) context);
        }
        return true;
    }

    @NonNull
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }
}
