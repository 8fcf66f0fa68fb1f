package com.common.lib.applive.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.common.lib.applive.AppLiveManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the registered services running: every CHECK_INTERVAL it runs the checkers and starts
 * each registered service that is not running.
 */
public class KeepLiveManager {

    public static final long CHECK_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    public final Context mContext;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public final Set<String> mServices = new LinkedHashSet<>();
    public final List<AppLiveManager.Checker> mCheckers = new ArrayList<>();
    public boolean mStarted;

    public final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            check();
            if (mStarted) {
                mHandler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public KeepLiveManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Starts the periodic check, with a first pass right away. Calling it again does nothing.
     */
    public synchronized void startCheck() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mCheckRunnable);
        }
    }

    public synchronized void addCheckRunnable(AppLiveManager.Checker checker) {
        if (checker != null && !mCheckers.contains(checker)) {
            mCheckers.add(checker);
        }
    }

    public synchronized void removeCheckRunnable(AppLiveManager.Checker checker) {
        mCheckers.remove(checker);
    }

    public synchronized void addService(String... services) {
        if (services != null) {
            for (String service : services) {
                if (service != null) {
                    mServices.add(service);
                }
            }
        }
    }

    public synchronized void removeService(String... services) {
        if (services != null) {
            for (String service : services) {
                mServices.remove(service);
            }
        }
    }

    /**
     * Runs one check pass on the main thread, outside the periodic schedule.
     */
    public void sendCheckService() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                check();
            }
        });
    }

    public void check() {
        List<AppLiveManager.Checker> checkers;
        List<String> services;
        synchronized (this) {
            checkers = new ArrayList<>(mCheckers);
            services = new ArrayList<>(mServices);
        }
        for (AppLiveManager.Checker checker : checkers) {
            try {
                checker.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Set<String> running = new LinkedHashSet<>();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infos = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (infos != null) {
            for (ActivityManager.RunningServiceInfo info : infos) {
                if (info.service != null && mContext.getPackageName().equals(info.service.getPackageName())) {
                    running.add(info.service.getClassName());
                }
            }
        }
        for (String service : services) {
            if (!running.contains(service)) {
                try {
                    mContext.startService(new Intent().setComponent(new ComponentName(mContext, service)));
                } catch (Exception e) {
                    // Background start limits (Android O and later) refuse plain starts.
                    e.printStackTrace();
                }
            }
        }
    }
}
