/*
 * Requests from a plain Context go through PermissionHolderActivity. Each request is queued in
 * mPendingQueue and the activity is started. A message on the main-thread handler fails the
 * request if it is still queued five seconds later. The same handler runs deferred runnables one
 * second after defferRun. mScheduler is a shared static instance, and getPendingQueue exposes its
 * queue.
 */
package com.obtazo.talent.permissions.impls.schdulers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtazo.talent.permissions.PermissionHolderActivity;
import com.obtazo.talent.permissions.Request;
import com.obtazo.talent.permissions.proto.PermissionScheduler;

import java.util.ArrayDeque;
import java.util.Queue;

public class ContextScheduler implements PermissionScheduler<Context> {


    public static final ContextScheduler mScheduler = new ContextScheduler();

    public static final String TAG = "ContextScheduler";

    public static final int MSG_ACTIVITY_NOT_CREATED = 0x2;

    public static final int MSG_DEFFER_RUNNABLE = 0x3;

    /**
     * The handler is bound to the main looper, so timeouts and deferred runnables run on the main
     * thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACTIVITY_NOT_CREATED: {
                    if (msg.obj instanceof Request) {
                        Request request = ((Request) msg.obj);
                        // remove() returning false means the request already left the queue, so
                        // nothing is reported; otherwise the callbacks get finish code 5 for the
                        // activity that never came up.
                        if (mPendingQueue.remove(request) && request.getCallbacks() != null) {
                            request.getCallbacks().onFinishPermissionRequest(5);
                        }
                    }
                    break;
                }
                case MSG_DEFFER_RUNNABLE: {
                    if (msg.obj instanceof Runnable) {
                        ((Runnable)msg.obj).run();
                    }
                    break;
                }
            }
        }
    };

    /**
     * ArrayDeque rejects null, so offering a null request throws.
     */
    public final Queue<Request> mPendingQueue = new ArrayDeque<>();

    public Queue<Request> getPendingQueue() {
        return mPendingQueue;
    }

    public void removeCallbacks() {
        // Cancels the timeout of every queued request at once, not just one.
        mHandler.removeMessages(MSG_ACTIVITY_NOT_CREATED);
    }

    @Override
    public void scheduleRequestPermission(Context context, Request request) {
        mPendingQueue.offer(request);
        Intent intent = new Intent(context, PermissionHolderActivity.class);
        // NEW_TASK lets the activity start from a context that is not an Activity, such as an
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        /*
         * 5秒后请求若仍在pendingQueue中, 视为PermissionHolderActivity未能拉起
         * */
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ACTIVITY_NOT_CREATED, request), 5000L);
    }

    public void defferRun(final Runnable request) {
        if (request != null) {
            // A null runnable is ignored.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DEFFER_RUNNABLE, request),1000L);
        }
    }

    public void clearDefferRequest() {
        // Removes every deferred runnable that has not yet run.
        mHandler.removeMessages(MSG_DEFFER_RUNNABLE);
    }
}
