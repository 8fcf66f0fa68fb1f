/*
 * Supplies the threading and callback plumbing for an item that scans for Data entries, scores
 * itself and optimizes them. The real work is left to subclasses through getScoreSyncImpl,
 * getStatusSyncImpl, scanningSync and onOptimization. Each asynchronous method runs the
 * synchronous work on a background thread via ThreadUtil, then posts every result to the UI
 * thread. Each post is skipped when ContextCheckUtil.canExec rejects the context. updateOptTime
 * sets mLastOptTime and opens a three-minute window, during which the score is forced to SCORE_MAX
 * and needOptimizationSync answers false without scanning.
 */
package com.common.lib.systemcleaner.interf;

import android.app.Activity;
import android.content.Context;

import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.time.TimeController;
import com.common.lib.systemcleaner.util.ContextCheckUtil;
import com.common.lib.systemcleaner.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsOptimizable<Data, Unit> implements IOptimizable<Data, Unit> {

    /**
     * A valid score lies in 0..SCORE_MAX; getScore reports any other value as an error.
     */
    public static final int SCORE_MAX = 100;

    /**
     * Codes passed to onError: CODE_ERROR_SCORE for an out-of-range score or status,
     * CODE_ERROR_DATA when scanningSync returns null.
     */
    public static final int CODE_ERROR_SCORE = -1;
    public static final int CODE_ERROR_DATA = -2;

    /**
     * Milliseconds of the last updateOptTime call. It is 0 until that call, so the window starts
     * out closed.
     */
    public long mLastOptTime;
    /**
     * Window length: 3 * 60 * 1000 = 180000 ms.
     */
    public final long mOptTime = 3 * 60 * 1000L;


    /**
     * A null callback means nothing runs, not even the scoring. Otherwise onSuccess or onError,
     * then onComplete, are posted separately. For example, a subclass score of 101 produces
     * onError with CODE_ERROR_SCORE.
     */
    @Override
    public final void getScore(final Context context, final IDataResult<Integer> iDataResult) {
        if (iDataResult == null) {
            return;
        }
        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                // Goes through getScoreSync, so inside the window the result is SCORE_MAX without
                // calling the subclass.
                final int score = getScoreSync(context);
                if (score < 0 || score > SCORE_MAX) {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                iDataResult.onError(context, CODE_ERROR_SCORE, "评分内部实现出现异常");
                            }
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                iDataResult.onSuccess(context, score);
                            }
                        }
                    });
                }
                // Posted as its own task after the result, so it checks canExec again
                // independently.
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.canExec(context))
                            iDataResult.onComplete(context);
                    }
                });
            }
        });
    }

    /**
     * Returns SCORE_MAX during the window. Otherwise it returns the subclass's score without a
     * range check.
     */
    @Override
    public final int getScoreSync(Context context) {
        if (inOptTime()) {
            return SCORE_MAX;
        }
        return getScoreSyncImpl(context);
    }

    /**
     * Follows the same flow as getScore, but the value must lie in 0..1 and is taken straight from
     * getStatusSyncImpl, ignoring the window. Out-of-range values reuse CODE_ERROR_SCORE. Unlike
     * getScore, this method is not final.
     */
    @Override
    public void getStatus(final Context context, final IDataResult<Float> iDataResult) {
        if (iDataResult == null) {
            return;
        }
        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                final float score = getStatusSyncImpl(context);
                if (score < 0 || score > 1) {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                iDataResult.onError(context, CODE_ERROR_SCORE, "评分内部实现出现异常");
                            }
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                iDataResult.onSuccess(context, score);
                            }
                        }
                    });
                }
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.canExec(context))
                            iDataResult.onComplete(context);
                    }
                });
            }
        });
    }

    /**
     * Skips both the window and the range check that getStatus applies.
     */
    @Override
    public float getStatusSync(Context context) {
        return getStatusSyncImpl(context);
    }


    public abstract Float getStatusSyncImpl(Context context);

    public abstract int getScoreSyncImpl(Context context);

    /**
     * True while less than mOptTime has passed; after an update at t=1000, it is true through
     * t=180999.
     */
    public final boolean inOptTime() {
        return System.currentTimeMillis() - mLastOptTime < mOptTime;
    }

    /**
     * Reports only onSuccess and onComplete, never onError. canExec is checked before posting and
     * again on the UI thread. onComplete is also dropped when the context is a finishing Activity.
     */
    @Override
    public final void needOptimization(final Context context, final IDataResult<Boolean> iDataResult) {
        if (iDataResult == null) {
            return;
        }
        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                final boolean need = needOptimizationSync(context);
                if (ContextCheckUtil.canExec(context)) {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                iDataResult.onSuccess(context, need);
                            }
                        }
                    });
                    if (ContextCheckUtil.canExec(context)) {
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)) {
                                    if (context != null && context instanceof Activity) {
                                        if (((Activity) context).isFinishing()) {
                                            return;
                                        }
                                    }
                                    iDataResult.onComplete(context);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public final boolean needOptimizationSync(Context context) {
        // The same window as inOptTime, written inline. Outside it, a full scan with no listener
        // and no controller decides, and a null or empty list means nothing needs optimizing.
        if (System.currentTimeMillis() - mLastOptTime >= mOptTime) {
            List<Data> data = scanningSync(context, null, null);
            if (data != null && data.size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the list so that later changes by the caller do not reach onOptimization; a null list
     * is passed on as null. Runs on the calling thread.
     */
    @Override
    public final void optimization(final Context context, final List<Data> list, final IExecListener<Data, Unit> optListener, final TimeController controller) {
        List<Data> cloneList = null;
        if (list != null) {
            cloneList = new ArrayList<Data>(list);
        }
        onOptimization(context, cloneList, optListener, controller);
    }

    /**
     * Returns at once when both listener and iDataResult are null. Otherwise a non-null list goes
     * to onSuccess and a null list to onError with CODE_ERROR_DATA, followed by onComplete, all on
     * the UI thread.
     */
    @Override
    public final void scanning(final Context context, final IScanListener<Data, Unit> listener,
                               final IDataResult<List<Data>> iDataResult, final TimeController controller) {
        if (iDataResult == null && listener == null) {
            return;
        }
        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                // With no caller listener, scanningSync gets null. Otherwise a wrapper re-posts
                // each event unchanged to the UI thread, capturing its arguments as finals.
                final List<Data> list = scanningSync(context, listener == null ? null : new IScanListener<Data, Unit>() {
                    @Override
                    public void onScanStart(final Context context) {
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)) {
                                    listener.onScanStart(context);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanOneStart(final Context context, final int index, final int size, final int progress, final Unit unit, final Data data) {
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)) {
                                    listener.onScanOneStart(context, index, size, progress, unit, data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanning(final Context context, final int index, final int size, final int progress, final Unit usedUnit, final Unit totalUnit, final Data data) {
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)) {
                                    listener.onScanning(context, index, size, progress, usedUnit, totalUnit, data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onScanned(final Context context, final int errorCode, final Unit orderParam, final List<Data> orderData) {
                        ThreadUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (ContextCheckUtil.canExec(context)) {
                                    listener.onScanned(context, errorCode, orderParam, orderData);
                                }
                            }
                        });
                    }
                }, controller);
                if (list == null) {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                if (iDataResult != null) {
                                    iDataResult.onError(context, CODE_ERROR_DATA, "获取数据异常了");
                                }
                            }
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (ContextCheckUtil.canExec(context)) {
                                if (iDataResult != null) {
                                    iDataResult.onSuccess(context, list);
                                }
                            }
                        }
                    });
                }
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (ContextCheckUtil.canExec(context)) {
                            if (iDataResult != null) {
                                iDataResult.onComplete(context);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Scans, then optimizes, in one background task: sConctroller goes to the scan and
     * cConctroller to the optimization. A wrapper listener is always passed, and each event checks
     * for a null scanExecListener.
     */
    @Override
    public final void scanningOptimization(final Context context, final IScanExecListener<Data, Unit> scanExecListener, final TimeController sConctroller, final TimeController cConctroller) {
        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                final List<Data> data = scanningSync(context, new IScanListener<Data, Unit>() {
                    @Override
                    public void onScanStart(final Context context) {
                        if (scanExecListener != null) {
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.canExec(context)) {
                                        scanExecListener.onScanStart(context);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onScanOneStart(final Context context, final int index, final int size, final int progress, final Unit unit, final Data data) {
                        if (scanExecListener != null) {
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.canExec(context)) {
                                        scanExecListener.onScanOneStart(context, index, size, progress, unit, data);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onScanning(final Context context, final int index, final int size, final int progress, final Unit usedUnit, final Unit totalUnit, final Data data) {
                        if (scanExecListener != null) {
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.canExec(context)) {
                                        scanExecListener.onScanning(context, index, size, progress, usedUnit, totalUnit, data);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onScanned(final Context context, final int errorCode, final Unit orderParam, final List<Data> orderData) {
                        if (scanExecListener != null) {
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.canExec(context)) {
                                        scanExecListener.onScanned(context, errorCode, orderParam, orderData);
                                    }
                                }
                            });
                        }
                    }
                }, sConctroller);
                // Runs on the background thread after the scan. scanExecListener is handed on
                // directly, so optimization callbacks are not re-posted to the UI thread here.
                optimization(context, data, scanExecListener, cConctroller);
            }
        });
    }

    /**
     * Not called within this class.
     */
    public abstract Unit onOptimizationSync(Context context, List<Data> list, TimeController controller);

    /**
     * Receives the copy made by optimization, or null when the caller or the scan supplied no
     * list.
     */
    public abstract void onOptimization(Context context, List<Data> list, IExecListener<Data, Unit> optListener, TimeController controller);

    /**
     * Runs on the caller's thread: the background thread for scanning and scanningOptimization,
     * the calling thread for needOptimizationSync. listener and controller may be null.
     */
    public abstract List<Data> scanningSync(Context context, IScanListener<Data, Unit> listener, TimeController controller);

    /**
     * Opens the window that forces the score to SCORE_MAX and makes needOptimizationSync answer
     * false. Nothing in this class calls it.
     */
    public void updateOptTime() {
        mLastOptTime = System.currentTimeMillis();
    }
}
