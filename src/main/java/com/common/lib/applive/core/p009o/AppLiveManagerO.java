/*
 * Keep-alive manager that delegates checkers and service registration to its own KeepLiveManager
 * and ties the foreground notification to LiveServiceO. Opening the notification registers and
 * starts that service, and closing unregisters and stops it. Checks start only when
 * onStartLiveService runs in the main process.
 */
package com.common.lib.applive.core.p009o;

import android.content.Context;
import android.os.Build;

import com.common.lib.applive.AppLiveManager;
import com.common.lib.applive.assist.LiveAlarmService;
import com.common.lib.applive.core.KeepLiveManager;
import com.common.lib.applive.util.ProcessUtil;

public class AppLiveManagerO extends AppLiveManager {

    /**
     * Null until onInit runs, so every delegating method needs onInit to have been called first.
     */
    public KeepLiveManager keepLiveManager;

    @Override
    public void onInit(Context context) {
        keepLiveManager = new KeepLiveManager(context);
        // LiveAlarmService is started only below API 24 (Android N); on newer versions this path
        // starts no alarm service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LiveAlarmService.startLiveAlarmService(context);
        }
    }

    @Override
    public void openFrontNotification() {
        // Registration comes before the start so the KeepLiveManager already knows the service
        // when it comes up.
        addService(LiveServiceO.class);
        LiveServiceO.startService(getApplicationContext());
    }

    @Override
    public void closeFrontNotification() {
        removeService(LiveServiceO.class);
        LiveServiceO.stopService(getApplicationContext());
    }

    @Override
    public AppLiveManager addCheckRunnable(Checker checker) {
        keepLiveManager.addCheckRunnable(checker);
        return this;
    }

    @Override
    public AppLiveManager removeCheckRunnable(Checker checker) {
        keepLiveManager.removeCheckRunnable(checker);
        return this;
    }

    @Override
    public AppLiveManager addService(String... service) {
        keepLiveManager.addService(service);
        return this;
    }

    @Override
    public AppLiveManager removeService(String... service) {
        keepLiveManager.removeService(service);
        return this;
    }

    @Override
    public void checkService() {
        keepLiveManager.sendCheckService();
    }

    @Override
    public void onStartLiveService() {
        // In any other process of the app this call does nothing, so the checks run only in the
        // main process.
        if (ProcessUtil.isMainProcess(getApplicationContext())) {
            keepLiveManager.startCheck();
        }
    }
}
