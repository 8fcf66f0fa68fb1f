/*
 * Fans screen broadcasts out to registered OnScreenStatusListener objects on one background
 * thread. A lazily created singleton takes the global context, sets up a listener list and a
 * single-thread executor, and calls ScreenReceiver.init. execute maps ACTION_USER_PRESENT to
 * onScreenOn and ACTION_SCREEN_OFF to onScreenOff; other actions reach no listener.
 */
package com.common.lib.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.common.lib.config.GlobalConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenStatusManager{

    public static volatile ScreenStatusManager mInstance;
    public Context mContext;
    public List<OnScreenStatusListener> mScreenStatusListeners;
    public Handler mHandler;
    public ExecutorService mService;

    public ScreenStatusManager(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        mScreenStatusListeners = new ArrayList<>();
        mService = Executors.newSingleThreadExecutor();
        ScreenReceiver.init(context);
    }

    public static final ScreenStatusManager getInstance() {
        if (mInstance == null) {
            synchronized (ScreenStatusManager.class) {
                if (mInstance == null) {
                    mInstance = new ScreenStatusManager(GlobalConfig.getInstance().getGlobalContext());
                }
            }
        }


        return mInstance;
    }

    /**
     * Locks on this, the same lock the snapshot in execute takes. Null and already-registered
     * listeners are ignored, so each listener is called at most once per event.
     */
    public synchronized void addScreenStatusListener(OnScreenStatusListener listener) {
        if (listener != null && !mScreenStatusListeners.contains(listener)) {
            mScreenStatusListeners.add(listener);
        }
    }

    public void execute(final Intent intent) {
        // The single-thread executor runs events in the order execute was called, so listeners see
        // screen off and unlock in that order.
        mService.submit(new Runnable() {
            @Override
            public void run() {
                List<OnScreenStatusListener> listeners;
                synchronized (ScreenStatusManager.this) {
                    // Copies the list under the lock, so listeners added during dispatch don't
                    // disturb the loop; they first hear the next event.
                    listeners = new ArrayList<>(mScreenStatusListeners);
                }
                for (OnScreenStatusListener observer : listeners) {
                    switch (intent.getAction()) {
                        case Intent.ACTION_USER_PRESENT:
                            //解锁之后视为亮屏
                            observer.onScreenOn(mContext);
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            observer.onScreenOff(mContext);
                            break;
                    }
                }
            }
        });
    }

    public List<OnScreenStatusListener> getScreenStatusListeners() {
        return mScreenStatusListeners;
    }
}
