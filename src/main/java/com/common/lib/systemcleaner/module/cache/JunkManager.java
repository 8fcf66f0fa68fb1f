/*
 * Reports app cache junk as a health score and a free-storage ratio, and clears it either on a
 * background thread with UI-thread callbacks or synchronously. Scanning is delegated to
 * AppJunkUtil.scanInstallApp, and the score is built from the AppJunk list it returns. The
 * asynchronous clear first sums each entry's cache size. It then clears entries in list order,
 * paces itself through the TimeController and posts onStart, onProgress, onSuccess and onComplete
 * in that order. A failed ContextCheckUtil.canExec check ends the run without the closing
 * callbacks. Storage figures come from FileUtil free and total size readings taken before and
 * after clearing.
 */
package com.common.lib.systemcleaner.module.cache;

import android.content.Context;

import com.common.lib.systemcleaner.interf.AbsOptimizable;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.time.TimeController;
import com.common.lib.systemcleaner.util.ContextCheckUtil;
import com.common.lib.systemcleaner.util.ThreadUtil;

import java.util.Iterator;
import java.util.List;

public class JunkManager extends AbsOptimizable<AppJunk, Long> {

    /**
     * Single shared instance, published through the double-checked locking in getInstance;
     * volatile so another thread reading it sees a fully built object.
     */
    public static volatile JunkManager mInstance = null;

    /**
     * The context is not kept, so every method takes its own context as a parameter.
     */
    public JunkManager(Context context) {

    }

    public static JunkManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (JunkManager.class) {
                if (mInstance == null) {
                    // The application context is passed rather than the caller's, so a short-lived
                    // Activity handed to getInstance is not given to the shared instance.
                    mInstance = new JunkManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 查看指定包名的缓存信息
     *
     * @param context
     * @param packageName
     */
    public AppJunk getJunkByPackage(Context context, String packageName) {
        return AppJunkUtil.getAppJunk(context, packageName);
    }
    /**
     * 查看指定包名的缓存信息
     *
     * @param context
     * @param packageNames
     */
    public List<AppJunk> getJunkByPackages(Context context, String[] packageNames) {
        // The false flag is passed through to AppJunkUtil.getAppJunks unchanged; the list comes
        // straight from that call.
        return AppJunkUtil.getAppJunks(context, packageNames,false);
    }


    @Override
    public int getScoreSyncImpl(Context context) {
        // A null context scores 0 without scanning.
        if (context == null) {
            return 0;
        }

        int score = 100;

        // A full synchronous scan with no listener and no pacing runs on every score request, so
        // this call takes as long as a scan.
        List<AppJunk> junks = scanningSync(context, null, null);
        if (junks == null || junks.isEmpty()) {
            return score;
        }

        // Score drops 5 points per app with junk: no apps gives 100, 3 apps give 85, 8 give 60,
        // and 9 or more are fixed at 40.
        int item = junks.size();
        if(item < 9){
            score = 100 - item * 5; // 100 - 40=60
        }else{
            score = 40;
        }
        return score;
    }

    @Override
    public Float getStatusSyncImpl(Context context) {
        long avail = FileUtil.getSDAvailableSize(context);//剩余磁盘空间大小
        long total = FileUtil.getSDTotalSize(context);//总磁盘空间大小
        // Free space as a fraction of total, e.g. 16 GB free of 64 GB gives 0.25; dividing as
        // doubles keeps the fraction before it is narrowed to float.
        return (float) ((double) avail / total);
    }

    @Override
    public List<AppJunk> scanningSync(Context context, IScanListener<AppJunk, Long> listener, TimeController scan) {
        return AppJunkUtil.scanInstallApp(context, listener, scan);
    }

    @Override
    public void onOptimization(final Context context, final List<AppJunk> junks, final IExecListener<AppJunk, Long> listener, final TimeController exec) {
        // With nothing to clear, the listener still gets the full onStart, onSuccess, onComplete
        // sequence, reporting current free space and zero bytes, so UI code can rely on onComplete
        // arriving.
        if (context == null || junks == null) {
            if (listener != null) {
                final Long available = FileUtil.getSDAvailableSize(context);
                ThreadUtil.runOnUiThread(context,new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        listener.onStart(context, available, 0L);
                    }
                });
                ThreadUtil.runOnUiThread(context,new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        listener.onSuccess(context, available, 0L, 0L);
                    }
                });

                ThreadUtil.runOnUiThread(context,new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        listener.onComplete(context);
                    }
                });
            }
            return;
        }

        // Clearing runs off the caller's thread; every listener call is posted to the UI thread
        // with the values copied into final locals at that moment.
        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                //获取所有缓存的大小
                Long total = 0L;
                // Total is the sum of the sizes recorded before any clearing; null entries add
                // nothing.
                for (int i = 0; i < junks.size(); i++) {
                    AppJunk j = junks.get(i);
                    if (j != null) {
                        total += j.getDataCacheSize();
                    }
                }

                Long before = FileUtil.getSDAvailableSize(context);
                if (listener != null) {
                    final Long finalTotal = total;
                    final Long finalBefore = before;
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(context, finalBefore, finalTotal);
                        }
                    });
                }

                int index = 0;
                Long cleared = 0L;
                int size = junks.size();
                for (AppJunk j : junks) {
                    if (j != null) {
                        long start = System.currentTimeMillis();
                        j.clearCache(context);//清除所有缓存
                        // The size is read again after clearCache, and a negative value is not
                        // added to the cleared count.
                        if (j.getDataCacheSize() >= 0) {
                            cleared += j.getDataCacheSize();
                        }
                        long end = System.currentTimeMillis();
                        if (exec != null) {//计算具体执行下一个任务所需要的时间
                            // The controller gets this entry's position, the list size and how
                            // long its clear took, and decides how long to wait before the next
                            // one.
                            exec.sleep(index, size, end - start);
                        }

                        // Returning here skips onSuccess and onComplete, so a listener whose
                        // screen has finished receives nothing more.
                        if (!ContextCheckUtil.canExec(context)) { //判断Activity是否处于finish状态
                            return;
                        }

                        if (listener != null) {
                            final int finalIndex = index;
                            final Long finalCleared = cleared;
                            final Long finalTotal = total;
                            ThreadUtil.runOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    if (!ContextCheckUtil.canExec(context)) {
                                        return;
                                    }
                                    // Percent is (index + 1) * 100 / size in integer math, e.g.
                                    // the third item of 4 gives 75; index also advances past null
                                    // entries, so it always equals the list position.
                                    listener.onProgress(context, finalIndex, size, (finalIndex + 1) * 100 / size,
                                            finalCleared, finalTotal - finalCleared, finalTotal, j);
                                }
                            });
                        }
                    }
                    index++;
                }

                if (listener != null) {
                    final long after = FileUtil.getSDAvailableSize(context);
                    final Long finalBefore1 = before;
                    final Long finalTotal1 = total;
                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!ContextCheckUtil.canExec(context)) {
                                return;
                            }
                            // The last argument is the change in free storage, not the summed
                            // cache sizes, e.g. 1,000 MB free before and 1,200 MB after reports
                            // 200 MB.
                            listener.onSuccess(context, after, finalTotal1, after - finalBefore1);
                        }
                    });

                    ThreadUtil.runOnUiThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!ContextCheckUtil.canExec(context)) {
                                return;
                            }
                            listener.onComplete(context);
                        }
                    });
                }
            }
        });
    }

    @Override
    public Long onOptimizationSync(Context context, List<AppJunk> list, TimeController control) {
        if (context == null || list == null || list.isEmpty()) {
            return 0L;
        }

        // Freed space is measured from free storage before and after the loop, clamped at 0 so a
        // drop in free space returns 0 rather than a negative number.
        long before = FileUtil.getSDAvailableSize(context);
        AppJunk junk;
        long start;
        long end;
        // The pacing counter starts at 1 and advances only for non-null entries, whereas the
        // asynchronous path passes zero-based list positions.
        int i = 1;
        for (Iterator<AppJunk> iterator = list.iterator(); iterator != null && iterator.hasNext(); ) {

            junk = iterator.next();

            if (junk != null) {
                // 删除前记录当前时间
                start = System.currentTimeMillis();
                junk.clearCache(context);
                // 删除后记录当前时间
                end = System.currentTimeMillis();

                if (control != null) {
                    control.sleep(i, list.size(), end - start);
                }
                i++;
            }
        }

        if ((list.size() != 0)) {
            // Empty lists have already returned 0, so updateOptTime runs only after at least one
            // pass over entries.
            updateOptTime();
        }

        long result = FileUtil.getSDAvailableSize(context);
        return Math.max(result - before, 0);
    }

    @Override
    public Long optimizationSync(Context context, List<AppJunk> t, TimeController control) {
        // Not implemented in this class; callers get null rather than a byte count.
        return null;
    }

    @Override
    public Long scanningOptimizationSync(Context context, TimeController control, TimeController exec) {
        // Not implemented in this class; callers get null.
        return null;
    }
}
