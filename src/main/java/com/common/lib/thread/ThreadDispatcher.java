/*
 * Static entry point that forwards runnables to two shared executors created when the class loads,
 * one for the main thread and one WorkThreadExecutor; isUiThread compares the caller's looper with
 * the main looper.
 */
package com.common.lib.thread;

import android.os.Looper;

/**
 * 主线程和后台线程管理类
 */
public final class ThreadDispatcher {

    public static final MainThreadExecutor sMainExecutor = new MainThreadExecutor();
    public static final WorkThreadExecutor sWorkExecutor = new WorkThreadExecutor();

    public static boolean isUiThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    public static void removeRunnable(Runnable runnable) {
        sMainExecutor.removeRunnable(runnable);
    }

    /**
     * Hands off to the work executor, where a pending runnable posted with the same flag is
     * dropped first, so only the newest one per flag waits.
     */
    public static void postBeforeRemove(int flag, Runnable runnable) {
        sWorkExecutor.postBeforeRemove(flag, runnable);
    }

    public static void postMain(Runnable runnable) {
        sMainExecutor.execute(runnable);
    }

    public static void postMainDelay(Runnable runnable, long delay) {
        sMainExecutor.executeDelay(runnable, delay);
    }

    public static void postWork(Runnable runnable) {
        sWorkExecutor.execute(runnable);
    }

    public static void postWorkDelay(Runnable runnable, long delay) {
        sWorkExecutor.executeDelay(runnable, delay);
    }

}
