/*
 * Keep-alive manager that delegates checkers and service registration to its own KeepLiveManager
 * instance and starts LiveServiceL as the live service. The checks are not started here:
 * LiveServiceL.onCreate starts them once that service is created. The foreground-notification
 * hooks do nothing on this path.
 */
package com.common.lib.applive.core.lollipop;

import android.content.Context;

import com.common.lib.applive.AppLiveManager;
import com.common.lib.applive.core.KeepLiveManager;

public class AppLiveManagerL extends AppLiveManager {

    /**
     * Null until onInit runs, so every delegating method below needs onInit to have been called
     * first.
     */
    public KeepLiveManager keepLiveManager;

    public KeepLiveManager getKeepLiveManager() {
        return keepLiveManager;
    }

    @Override
    public void onInit(Context context) {
        keepLiveManager = new KeepLiveManager(context);
        addService(LiveServiceL.class);
    }

    @Override
    public void openFrontNotification() {

    }

    @Override
    public void closeFrontNotification() {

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
        // Starting the service is what leads, through LiveServiceL.onCreate, to
        // keepLiveManager.startCheck.
        LiveServiceL.startService(getApplicationContext());
    }
}
