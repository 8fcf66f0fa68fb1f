/*
 * Keep-alive manager that routes service registration through LiveServiceK by sending it numeric
 * action codes. Periodic checkers go to one process-wide KeepLiveManager held in a static field.
 * onInit registers LiveHelpFrontService, and the foreground-notification hooks do nothing here.
 */
package com.common.lib.applive.core.kitkat;

import android.content.Context;

import com.common.lib.applive.AppLiveManager;
import com.common.lib.applive.core.KeepLiveManager;

public class AppLiveManagerK extends AppLiveManager {

    /**
     * volatile lets the unlocked read in getKeepLiveManager see a fully published instance without
     * taking the lock.
     */
    public volatile static KeepLiveManager sKeepLiveManager;

    /**
     * Lazily creates the shared manager and starts its checks on first use.
     */
    public static KeepLiveManager getKeepLiveManager(Context context) {
        if (sKeepLiveManager == null) {
            // The monitor is LiveServiceK.class, not this class, so any other code locking
            // LiveServiceK.class contends with this creation.
            synchronized (LiveServiceK.class) {
                if (sKeepLiveManager == null) {
                    // Holding the application context keeps this static field from pinning an
                    // Activity or other short-lived context.
                    sKeepLiveManager = new KeepLiveManager(context.getApplicationContext());
                    sKeepLiveManager.startCheck();
                }
            }
        }
        return sKeepLiveManager;
    }

    @Override
    public void onInit(Context context) {
        addService(LiveHelpFrontService.class);
    }

    @Override
    public void openFrontNotification() {

    }

    @Override
    public void closeFrontNotification() {

    }

    @Override
    public AppLiveManager addCheckRunnable(Checker checker) {
        getKeepLiveManager(getApplicationContext()).addCheckRunnable(checker);
        return this;
    }

    @Override
    public AppLiveManager removeCheckRunnable(Checker checker) {
        getKeepLiveManager(getApplicationContext()).removeCheckRunnable(checker);
        return this;
    }

    // The second argument of LiveServiceK.startService is the action code the service handles.
    @Override
    public AppLiveManager addService(String... service) {
        // addService sends code 1, removeService sends 2, checkService sends 4 with no names, and
        // onStartLiveService sends 0 with no names.
        LiveServiceK.startService(getApplicationContext(), 1, service);
        return this;
    }

    @Override
    public AppLiveManager removeService(String... service) {
        LiveServiceK.startService(getApplicationContext(), 2, service);
        return this;
    }

    @Override
    public void checkService() {
        LiveServiceK.startService(getApplicationContext(), 4, null);
    }

    @Override
    public void onStartLiveService() {
        LiveServiceK.startService(getApplicationContext(), 0, null);
    }
}
