package com.common.lib.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runnables on the main looper.
 */
public class MainThreadExecutor {

    public final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * On the main thread the runnable runs at once; from any other thread it is posted.
     */
    public void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public void executeDelay(Runnable runnable, long delay) {
        mMainHandler.postDelayed(runnable, delay);
    }

    public void removeRunnable(Runnable runnable) {
        mMainHandler.removeCallbacks(runnable);
    }
}
