/*
 * Decides whether work tied to a Context may still run. It returns false for a null context or a
 * finishing Activity, and true for any other context, including non-Activity contexts such as an
 * Application.
 */
package com.common.lib.systemcleaner.util;

import android.app.Activity;
import android.content.Context;

public class ContextCheckUtil {

    public static final boolean canExec(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            }
        }
        return true;
    }

}
