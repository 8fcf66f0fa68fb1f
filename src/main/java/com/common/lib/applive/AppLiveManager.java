/*
 * Holds one process-wide manager that is built lazily under double-checked locking. Subclasses
 * supply the notification, checker and service-list handling. The Class overloads of addService
 * and removeService turn classes into their names and hand them to the String versions.
 */
package com.common.lib.applive;

import android.content.Context;
import android.os.Build;

import com.common.lib.applive.core.kitkat.AppLiveManagerK;
import com.common.lib.applive.core.lollipop.AppLiveManagerL;
import com.common.lib.applive.core.p009o.AppLiveManagerO;
import com.common.lib.config.GlobalConfig;

/**
 * Keep-alive facade. getInstance picks the implementation for the running Android version, runs
 * its onInit and starts the live service, which then checks the registered services.
 */
public abstract class AppLiveManager {

    /**
     * A check run on every pass of the keep-alive loop.
     */
    public interface Checker extends Runnable {
    }

    /**
     * volatile lets a thread that reads a non-null value outside the lock see a fully set-up
     * manager.
     */
    public static volatile AppLiveManager sInstance;

    public Context mApplicationContext;

    public static AppLiveManager getInstance() {
        if (sInstance == null) {
            synchronized (AppLiveManager.class) {
                if (sInstance == null) {
                    AppLiveManager manager;
                    // For example, API 19 gets AppLiveManagerK, APIs 21 to 25 get AppLiveManagerL,
                    // and API 26 and above get AppLiveManagerO.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        manager = new AppLiveManagerK();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        manager = new AppLiveManagerL();
                    } else {
                        manager = new AppLiveManagerO();
                    }
                    // The context is set before onInit so that the subclass can read it through
                    // getApplicationContext.
                    manager.mApplicationContext = GlobalConfig.getInstance().getGlobalContext();
                    // If onInit throws, sInstance stays null and the next call tries the whole
                    // setup again.
                    manager.onInit(manager.mApplicationContext);
                    // Published before the live service starts, because LiveServiceL.onCreate
                    // asks for it.
                    sInstance = manager;
                    manager.onStartLiveService();
                }
            }
        }
        // After the first build, calls return here without taking the lock.
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public abstract void onInit(Context context);

    public abstract void openFrontNotification();

    public abstract void closeFrontNotification();

    public abstract AppLiveManager addCheckRunnable(Checker checker);

    public abstract AppLiveManager removeCheckRunnable(Checker checker);

    public abstract AppLiveManager addService(String... service);

    public abstract AppLiveManager removeService(String... service);

    /**
     * A class is sent by its binary name, so a nested class Outer.Inner in package pkg becomes
     * "pkg.Outer$Inner".
     */
    public final AppLiveManager addService(Class<?>... service) {
        return addService(toNames(service));
    }

    public final AppLiveManager removeService(Class<?>... service) {
        return removeService(toNames(service));
    }

    public abstract void checkService();

    public abstract void onStartLiveService();

    /**
     * Names keep the order of the classes passed in. A null array or a null element throws
     * NullPointerException.
     */
    private static String[] toNames(Class<?>... classes) {
        String[] names = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            names[i] = classes[i].getName();
        }
        return names;
    }
}
