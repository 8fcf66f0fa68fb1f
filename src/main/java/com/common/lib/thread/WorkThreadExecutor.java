/*
 * Runs work on a single background HandlerThread that is started in the constructor, and exposes
 * it as an ExecutorService whose lifecycle methods are unsupported. Plain posts go through the
 * handler queue. postBeforeRemove instead sends a Message whose what is the caller's flag and
 * whose arg1 is FLAG_MSG_RUNNABLE, and the handler callback runs the Message's runnable.
 */
package com.common.lib.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkThreadExecutor extends AbstractExecutorService {

    public static final int FLAG_MSG_RUNNABLE = 0x1234;
    public final Handler mWorkHandler;

    public WorkThreadExecutor() {
        HandlerThread handlerThread = new HandlerThread("WorkThreadExecutor");
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // Runnables from post and postDelayed run as message callbacks and never reach
                // this method, so only postBeforeRemove messages are handled here.
                if(msg.arg1 == FLAG_MSG_RUNNABLE){
                    Object obj = msg.obj;
                    if (obj instanceof  Runnable){
                        ((Runnable)obj).run();
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void execute(Runnable command) {

        // Only main-thread callers are queued; any other thread runs the command synchronously on
        // itself, not on the work thread.
        if(Looper.getMainLooper() == Looper.myLooper()){
            mWorkHandler.post(command);
        }else{
            command.run();
        }
    }

    public void executeDelay(Runnable command, long delay){

        mWorkHandler.postDelayed(command, delay);
    }

    public void postBeforeRemove(int index, Runnable runnable){
        // removeMessages matches on what, so a still-pending message with this index is dropped;
        // one already running is not affected.
        mWorkHandler.removeMessages(index);
        Message msg = mWorkHandler.obtainMessage(index, runnable);
        msg.arg1 = FLAG_MSG_RUNNABLE;
        msg.sendToTarget();
    }

    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }

    /**
     * The executor is never shut down, so both status checks always report false.
     */
    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    @Deprecated
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }
}
