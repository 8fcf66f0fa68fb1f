/*
 * Shares one 30-thread pool for background work and one Handler bound to the main looper for
 * posting back to the UI thread. startRunnable queues work on the pool. runOnUiThread runs at once
 * when already on the main thread and otherwise posts, skipping the post when the given context is
 * a finishing Activity.
 */
package com.common.lib.systemcleaner.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread utility
 */
public class ThreadUtil {

    /**
     * Created when the class loads and shared by the whole process; tasks beyond 30 running ones
     * wait in the executor's queue.
     */
    public static final ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(30);
    public static final InnerHandler mInnerHandler = new InnerHandler();

    public static final class InnerHandler extends Handler {

        public InnerHandler() {
            super(Looper.getMainLooper());
        }

    }

    public static final void startRunnable(Runnable runnable) {
        mFixedThreadPool.execute(runnable);
    }

    public static final void runOnUiThread(Context context, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs synchronously, without the finishing check. That
        // check applies only before a post and is not repeated when the posted runnable later
        // runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            if (context != null) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing()) {
                        return;
                    }
                }
            }
            mInnerHandler.post(runnable);
        }
    }

}
