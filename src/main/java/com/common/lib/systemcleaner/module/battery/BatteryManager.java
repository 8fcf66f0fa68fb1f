/*
 * Battery-saving optimizer whose items are the app entries returned by the memory module's scan.
 * The score comes from how many entries that scan finds, and the status is the charge fraction
 * from BatteryUtil. Optimization clears each app through the ActivityManager and reports progress
 * in fixed units of three per item. The asynchronous path runs on a worker thread and posts every
 * listener callback to the UI thread, checking ContextCheckUtil.canExec again inside each posted
 * runnable. The synchronous path clears apps on the caller's thread and returns a randomized time
 * gain.
 */
package com.common.lib.systemcleaner.module.battery;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.common.lib.systemcleaner.interf.AbsOptimizable;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.memory.MemoryManager;
import com.common.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.common.lib.systemcleaner.time.TimeController;
import com.common.lib.systemcleaner.util.ContextCheckUtil;
import com.common.lib.systemcleaner.util.ThreadUtil;

import java.util.Iterator;
import java.util.List;

public class BatteryManager extends AbsOptimizable<AppClearInfo, Long> {
    public BatteryManager(Context context){
        
    }
    /**
     * Double-checked singleton; volatile makes a fully built instance visible to other threads
     * once the field is set.
     */
    public volatile static BatteryManager mInstance;
    // 每个项目的优化单位
    public final static Long ITEM_OPT_UNIT = 3L;

    /**
     * The context only matters on the first call that creates the instance; later contexts are
     * ignored.
     */
    public static BatteryManager getInstance(Context context) {
        if(mInstance == null) {
            synchronized (BatteryManager.class) {
                if(mInstance == null) {
                    mInstance = new BatteryManager(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public int getScoreSyncImpl(Context context) {
        // Runs a full blocking scan through the memory module, so the score costs a scan each
        // time.
        List<AppClearInfo> dataList = scanningSync(context, null, null);
        if(dataList == null) {
            return 90;
        }
        // Each scanned app takes 5 points off 90 (3 apps give 75, 8 give 50); from 9 apps on the
        // score is a flat 40, and a null list counts as 90.
        if(dataList.size() < 9) {
            return 90 - 5 * dataList.size();
        }
        return 40;
    }

    @SuppressLint("WrongConstant")
    private boolean isCharging(Context context, BatteryUtil.BatteryInfo info) {
        boolean isCharging = false;
        if(info != null) {
            isCharging = info.getStatus() == android.os.BatteryManager.BATTERY_STATUS_CHARGING;
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                android.os.BatteryManager systemService = (android.os.BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                if(systemService != null) {
                    return systemService.isCharging();
                }
            }
            info = BatteryUtil.getBatteryInfo(context);
            isCharging = (info != null && info.getStatus() == android.os.BatteryManager.BATTERY_STATUS_CHARGING);
        }
        return isCharging;
    }

    @Override
    public Float getStatusSyncImpl(Context context) {

        return BatteryUtil.getLevel(context);
    }

    /**
     * Calls getScoreSync, but returns 0 on both branches.
     */
    public long getUserTime(Context context) {
        int score100 = getScoreSync(context);
        if(score100 == 100) {
            return 0;
        }

        return 0;
    }
    /**
     * The extra count adds a random 2 to 3 units per item on top of the base estimate, provided
     * that base is positive.
     */
    public long getUserTime(Context context, int justCount) {
        return BatteryUtil.getUseTime(context, justCount);
    }

    @Override
    public void onOptimization(final Context context, final List<AppClearInfo> data, final IExecListener<AppClearInfo, Long> listener, final TimeController controller) {
        // Missing context or data still gives the listener a full onStart, onSuccess, onComplete
        // sequence with zero differences, posted as three separate UI runnables in that order.
        if(context == null || data ==null) {
            if(listener != null) {
                final long userTime = getUserTime(context, 0);
                // 失败
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if(ContextCheckUtil.canExec(context)) {
                            listener.onStart(context,userTime, 0L);
                        }
                    }
                });
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if(ContextCheckUtil.canExec(context)) {
                            listener.onSuccess(context, userTime, 0L, 0L);
                        }
                    }
                });
                ThreadUtil.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if(ContextCheckUtil.canExec(context)) {
                            listener.onComplete(context);
                        }
                    }
                });
            }
        } else {
            ThreadUtil.startRunnable(new Runnable() {
                @Override
                public void run() {
                    // Both estimates read the same battery state, so their difference is
                    // essentially the random bonus for data.size() items: 4 items give 8 to 12,
                    // and 0 if the base estimate is -1.
                    final long totalDuration = getUserTime(context, 0);
                    final long toatlDiffDuration = getUserTime(context, data.size()) - totalDuration;
                    final Long startUserTime = BatteryManager.this.getUserTime(context);
                    if(ContextCheckUtil.canExec(context)) {
                        if(listener != null) {
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.canExec(context)) {
                                        listener.onStart(context, startUserTime, toatlDiffDuration);
                                    }
                                }
                            });
                        }
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        Iterator<AppClearInfo> iterator = data.iterator();
                        int size = data.size();
                        // Null entries still count toward size and advance the index, so progress
                        // percentages stay relative to the full list length.
                        long totalSize = size * ITEM_OPT_UNIT;
                        int i = 0;
                        while(iterator != null && iterator.hasNext()) {
                            AppClearInfo appClearInfo = iterator.next();
                            if(appClearInfo == null) {
                                i++; continue;
                            }
                            long currentTime = System.currentTimeMillis();
                            appClearInfo.clear(context, am);
                            long timeMill = System.currentTimeMillis() - currentTime;
                            final Long doneSize = (i + 1) * ITEM_OPT_UNIT;
                            // The controller receives the index, the size and the measured clear
                            // time so it can pace the loop between items.
                            if(controller != null) {
                                controller.sleep(i, size, timeMill);
                            }
                            if(ContextCheckUtil.canExec(context)) {
                                if(listener != null) {
                                    final AppClearInfo finalAppClearInfo = appClearInfo;
                                    final int j = i;
                                    ThreadUtil.runOnUiThread(context, new Runnable() {
                                        @Override
                                        public void run() {
                                            if(ContextCheckUtil.canExec(context)) {
                                                // Percentage is integer maths: item index 1 of 4
                                                // gives 2 * 100 / 4 = 50.
                                                listener.onProgress(context, j, size, (j + 1) * 100 / size, ITEM_OPT_UNIT, doneSize, totalSize, finalAppClearInfo);
                                            }

                                        }
                                    });
                                }
                                i++;
                            } else {
                                // Once the context can no longer run, the worker stops without
                                // updateOptTime, onSuccess or onComplete.
                                return;
                            }
                        }
                        // The optimization time is only recorded when the list had entries.
                        if(data.size() != 0) {
                            updateOptTime();
                        }

                        final long userTime = getUserTime(context);
                        if(listener != null) {
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.canExec(context)) {
                                        // The last argument subtracts the pre-clear estimate from
                                        // the post-clear value of getUserTime(context).
                                        listener.onSuccess(context, userTime, toatlDiffDuration, userTime - totalDuration);
                                    }
                                }
                            });
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (ContextCheckUtil.canExec(context)) {
                                        listener.onComplete(context);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public List<AppClearInfo> scanningSync(Context context, IScanListener<AppClearInfo, Long> scanListener, TimeController scanController) {
        // Scanning is delegated entirely to the memory module's singleton, so both modules see the
        // same app list.
        MemoryManager memoryManager = MemoryManager.getInstance(context);
        return memoryManager.scanningSync(context, scanListener, scanController);
    }

    @SuppressLint("WrongConstant")
    @Override
    public Long onOptimizationSync(Context context, List<AppClearInfo> data, TimeController controller) {
        long realityUseTime = 0;
        // Null, empty input or a missing ActivityManager returns 0 without clearing anything.
        if(context != null && data != null && !data.isEmpty()) {
            ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if(mAm == null) {
                return realityUseTime;
            }
            // Unlike the asynchronous loop, null entries here are skipped without advancing the
            // index passed to the controller.
            int i = 0;
            for (AppClearInfo appClearInfo: data) {
                if(appClearInfo == null) {
                    continue;
                }
                long startTime = System.currentTimeMillis();
                appClearInfo.clear(context, mAm);
                long clearTime = System.currentTimeMillis() - startTime;
                if(controller != null) {
                    controller.sleep(i, data.size(), clearTime);
                }
                i++;
            }
            if(getScoreSync(context) < 100) {
                // The reported gain is random, 2 to 3 units per entry in the list (null entries
                // included), not a measured value.
                realityUseTime = BatteryUtil.optTime(data.size());
            }
            if(data.size() != 0) {
                updateOptTime();
            }
        }
        return realityUseTime;
    }

    @Override
    public Long optimizationSync(Context context, List<AppClearInfo> data, TimeController controller) {
        return null;
    }

    @Override
    public Long scanningOptimizationSync(Context context, TimeController scanController, TimeController optController) {
        return null;
    }
}
