/*
 * Checks the overlay op through AppOpsManager for Meizu phones and for pre-M devices from listed
 * makers. The public string-op checkOp is tried first. A denial or any throw from it falls back to
 * invoking the int-op checkOp by reflection, whose Method is looked up once and shared by all
 * instances. hasPermission turns any remaining exception into false.
 */
package com.obtazo.talent.permissions.impls.checkers.floatwindow;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import com.obtazo.talent.permissions.SystemProperties;
import com.obtazo.talent.permissions.proto.PermissionQuery;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LowPermissionOverLayerChecker implements PermissionQuery {
    private boolean checkPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }
        // The op is checked for the calling uid from Binder together with this app's package name.
        int result = appOpsManager.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
        if (result == AppOpsManager.MODE_ALLOWED) {
            return true;
        }
        // Any mode other than MODE_ALLOWED is thrown rather than returned, so
        // internalCheckPermission retries through reflection instead of reporting the denial
        // directly.
        throw new UnsupportedOperationException();
    }

    /**
     * volatile so that a Method set by one thread inside the lock is seen by others through the
     * unsynchronized first null test.
     */
    public static volatile Method mCheckOpMethod;

    public static void ensureCheckOPMethod() {
        // The lock is taken only while the Method is still unset; if the lookup fails the field
        // stays null and the lookup is retried on the next call.
        if (mCheckOpMethod == null) {
            synchronized (LowPermissionOverLayerChecker.class) {
                if (mCheckOpMethod == null) {
                    try {
                        mCheckOpMethod = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static boolean hasFloatPermissionReflection(Context context) throws IllegalAccessException, InvocationTargetException {
        ensureCheckOPMethod();
        // The lookup failed, so the op cannot be queried and the permission is reported as absent.
        if (mCheckOpMethod == null) {
            return false;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int operation = 24; // AppOpsManager.OP_SYSTEM_ALERT_WINDOW
        // The boxed Integer result is unboxed; an exception thrown by the target arrives as
        // InvocationTargetException and ends as false in hasPermission.
        int result = (int) mCheckOpMethod.invoke(manager, operation, Binder.getCallingUid(), context.getPackageName());
        return result == AppOpsManager.MODE_ALLOWED;
    }

    private boolean internalCheckPermission(Context context) throws IllegalAccessException, InvocationTargetException {
        int sdkAPI = Build.VERSION.SDK_INT;
        try {
            return checkPermission(context);
        } catch (Throwable e) {
            // Reached on a denied mode or on any throw from the string-op call.
            return hasFloatPermissionReflection(context);
        }
    }

    @Override
    public boolean hasPermission(Context context, String permission, int flag) {
        try {
            return internalCheckPermission(context);
        } catch (Throwable ignore) {
            return false;
        }
    }

    @Override
    public boolean matchFeature(Context context, String permission, int flag) {
        // Meizu phones match on every API level.
        if (SystemProperties.isMeizuPhone()) {
            return true;
        }
        // From M on, only the isMeizuPhone case above matches, and AtLeastMOverLayerChecker
        // covers the rest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return false;
        }
        // e.g. a manufacturer string containing 360 matches that entry.
        for (String d : FloatWindowPermissionChecker.featureDevices) {
            if (SystemProperties.manufacturer.contains(d)) {
                return true;
            }
        }
        // This runs after the list, so Xiaomi phones match even when the manufacturer string
        // contains no listed entry.
        if (SystemProperties.isXiaoMiPhone()) {
            return true;
        }
        return false;
    }
}
