/*
 * Settles permission requests for apps targeting below API 23 without a runtime prompt, reporting
 * results straight to the request's callbacks. The chain's flag picks the route. With neither the
 * compat bit nor the low-API bit, everything is granted. The low-API bit checks each permission
 * through OSCheckerProxy, and the compat bit checks each one through ExecPermissionChecker.
 * isLowTargetApp tells whether an app targets below 23.
 */
package com.obtazo.talent.permissions.impls.schdulers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obtazo.talent.permissions.PermissionCallbacks;
import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.impls.checkers.ExecPermissionChecker;
import com.obtazo.talent.permissions.proto.OSCheckerProxy;
import com.obtazo.talent.permissions.proto.PermissionScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describe: 针对 targetSDK小于23的 App 进行权限申请和获取
 */
public class LowApiScheduler implements PermissionScheduler<Context> {


    @Override
    public void scheduleRequestPermission(Context context, Request request) {
        PermissionCallbacks callbacks = request.getCallbacks();
        int flag = request.getChain().getFlag();
        String[] permissions = request.getChain().getPermissions();
        boolean accurate = (flag & Request.FLAG_ACCESS_LOW_API) != 0;
        boolean compat = (flag & Request.FLAG_ACCURATE_COMPAT) != 0;
        // Without the compat bit, a missing callback means no one can receive a result, so nothing
        // is checked at all.
        if (!compat) {
            if (callbacks == null) {
                return;
            }
            if (!accurate) {
                // Reports every permission as granted without checking; e.g. [A, B] gives
                // onPermissionGranted(0, [A, B], true) and then finish code 1.
                callbacks.onPermissionGranted(0, Arrays.asList(permissions), true);
                callbacks.onFinishPermissionRequest(1);
                return;
            }
            requestPermissionAccurate(context, permissions, false, callbacks);
            return;
        }
        if (callbacks == null) {
            /* 无回调时仅使用exec的方式逐个检查一次权限 */
            for (String permission : permissions) {
                // The result is discarded; only the check itself runs.
                ExecPermissionChecker.hasPermission(context, permission);
            }
            return;
        }
        requestPermissionAccurate(context, permissions, true, callbacks);
    }


    private void requestPermissionAccurate(Context context, String[] permissions, boolean compatCheck, PermissionCallbacks callbacks) {
        // Each permission lands in exactly one of the two lists, in input order.
        List<String> validCollector = new ArrayList<>();
        List<String> invalidCollector = new ArrayList<>();
        if (compatCheck) {
            for (String p: permissions) {
                final boolean has = ExecPermissionChecker.hasPermission(context, p);
                if (has) {
                    validCollector.add(p);
                } else {
                    invalidCollector.add(p);
                }
            }
        } else {
            for (String p : permissions) {
                boolean has = OSCheckerProxy.Factory.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
                if (has) {
                    validCollector.add(p);
                } else {
                    invalidCollector.add(p);
                }
            }
        }
        boolean finish = true;
        if (!validCollector.isEmpty()) {
            // The third argument is true only when nothing was denied.
            callbacks.onPermissionGranted(0, validCollector, invalidCollector.isEmpty());
        }
        if (!invalidCollector.isEmpty()) {
            // Denied permissions are reported with an empty second list.
            callbacks.onPermissionDenied(0, invalidCollector, Collections.<String>emptyList());
        } else {
            finish = false;
        }
        // Code 2 when any permission was denied, else 1; e.g. [A, B] with A held and B not gives
        // granted([A], false), denied([B], []) and finish 2, while an empty array fires neither
        // callback and finishes with 1.
        callbacks.onFinishPermissionRequest(finish? 2:1);
    }


    /**
     * 判断 App 的 targetSdkVersion 是否小于23
     * */
    public static boolean isLowTargetApp(Context context) {
        boolean lowTarget = false;
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo counts as not low-target.
        if (info != null) {
            lowTarget = info.targetSdkVersion < Build.VERSION_CODES.M;
        }
        return lowTarget;
    }
}
