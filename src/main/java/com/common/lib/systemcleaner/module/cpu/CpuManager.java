/*
 * Estimates a CPU temperature as the battery temperature plus a shrinking per-app increment. It
 * scores CPU health from the number of running apps and the busy share in /proc/stat, and lowers
 * the estimate by clearing the apps that MemoryManager's scan returns. scanningSync wraps that
 * memory scan and turns its callbacks into temperature values, with a ScanInfo holding the running
 * count between callbacks. The asynchronous onOptimization clears apps on a background thread and
 * posts onStart, onProgress, onSuccess and onComplete to the UI thread, stopping before the last
 * two when ContextCheckUtil.canExec fails. Temperatures passed to listeners and returned by the
 * estimate go through formatDouble, so those values carry one decimal place.
 */
package com.common.lib.systemcleaner.module.cpu;

import android.app.ActivityManager;
import android.content.Context;

import com.common.lib.systemcleaner.interf.AbsOptimizable;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.battery.BatteryUtil;
import com.common.lib.systemcleaner.module.memory.MemoryManager;
import com.common.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.common.lib.systemcleaner.time.TimeController;
import com.common.lib.systemcleaner.util.ContextCheckUtil;
import com.common.lib.systemcleaner.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class CpuManager extends AbsOptimizable<AppClearInfo, Double> {

    /**
     * Single shared instance, published through the double-checked locking in getInstance;
     * volatile so another thread sees a fully built object.
     */
    public static volatile CpuManager mInstance = null;

    public CpuManager(Context context) {

    }

    public static CpuManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CpuManager.class) {
                if (mInstance == null) {
                    // The caller's context is passed as is here; the constructor does not keep it.
                    mInstance = new CpuManager(context);
                }
            }
        }
        return mInstance;
    }

    public double formatDouble(double d) {
        BigDecimal bigDecimal = new BigDecimal(d);
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 36.25 becomes 36.3; the BigDecimal is
        // built from the exact binary value of the double.
        return bigDecimal.setScale(1, 4).doubleValue();
    }

    /**
     * Where the CPU times are read: the first line of /proc/stat, "cpu user nice system idle
     * iowait irq softirq ...".
     */
    public String mStatFile = "/proc/stat";

    /**
     * Busy share of the CPU time since boot, in percent: everything but idle and iowait. 0 where
     * the file cannot be read (Android 8 and later keep /proc/stat from apps).
     */
    public int getCpuRate(){
        try (BufferedReader reader = new BufferedReader(new FileReader(mStatFile))) {
            // fields[0] is the "cpu" label, so the sum starts at 1; a missing line or a
            // non-numeric field ends in the catch and yields 0.
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // fields[4] and fields[5] are idle and iowait: user 100, nice 0, system 50, idle 800,
            // iowait 50 gives total 1000, idle 850 and a rate of 15.
            long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
            // The counters are cumulative since boot, so this is an average over uptime rather
            // than the current load.
            return total <= 0 ? 0 : (int) ((total - idle) * 100 / total);
        } catch (Exception e) {
            return 0;
        }
    }

    public double getCpuTemp(Context context) {
        // When getScoreSync reports 100, the base temperature is returned with no app increment
        // and no scan.
        if (getScoreSync(context) == 100) {
            return getCpuTempByNumber(context, 0);
        }

        // Otherwise a fresh scan runs and each app found adds its increment; a null scan result is
        // treated as four apps.
        List<AppClearInfo> result = scanningSync(context, null, null);
        if (result != null) {
            return getCpuTempByNumber(context , result.size());
        }
        return getCpuTempByNumber(context, 4);
    }

    /**
     * Per-app temperature increment in degrees, used by the estimate, the scan callbacks and the
     * clearing progress totals.
     */
    public static final Double UNIT_TEMP = 1.3;
    /**
     * Mutable holder shared with the anonymous listener in scanningSync, because its callbacks
     * cannot reassign captured locals.
     */
    public static class ScanInfo {
        public double nowUnit; // 当前扫描的，UI上要显示的实时值
        public double scanTotalUnit; // 最终的扫描结果值
        public int scanIndex; // 实际扫描软件的个数
    }

    /**
     * Increment for position index: 1.3 for positions 0 and 1, then 1.3 / index, e.g. 0.65 for 2
     * and about 0.43 for 3, so each extra app adds less.
     */
    public double getCpuTempByIndex(int index) {
        //index 0时，不存在为0
        if (index == 0) {
            return UNIT_TEMP;
        }
        return UNIT_TEMP / index;
    }

    /**
     * The base is the battery temperature from BatteryUtil, or 23.4 when no info comes back;
     * positions 0 to number - 1 are added, so a 30.0 base with number 2 gives 30.0 + 1.3 + 1.3 =
     * 32.6.
     */
    public double getCpuTempByNumber(Context context, int number) {
        double cputemp = 23.4;

        // Battery info is read again on every call, so successive estimates during a scan can
        // start from a different base.
        BatteryUtil.BatteryInfo info = BatteryUtil.getBatteryInfo(context);
        if (info == null) {
            // 设置默认温度
            cputemp = 23.4;
        } else {
            cputemp = info.getTemperature();
        }

        for (int i = 0; i < number; i++) {
            cputemp += getCpuTempByIndex(i);
        }
        return formatDouble(cputemp);
    }

    @Override
    public int getScoreSyncImpl(Context context) {
        if (context == null) {
            return 0;
        }

        // The score is 40 when the scan returns null; otherwise it is 90 minus 5 per app below 9
        // apps, and 40 from 9 apps up.
        int score = 40;
        List<AppClearInfo> simpleTasks = scanningSync(context, null, null);
        if (simpleTasks != null) {
            int item = simpleTasks.size();
            if (item < 9) {//少于9个软件则线性减少
                score = 90 - item * 5;
            } else {//超过8个软件就降低到40，等级差
                score = 40;
            }
        }

        // The busy rate is cut into 20-point steps by integer division, each costing 7 points: 4
        // apps (70) with a 45% rate loses 2 * 7 and scores 56, and a 100% rate costs 35.
        score -= (getCpuRate()/20) *7; // 上面score的范围是[40,90]
        return score;
    }

    @Override
    public Float getStatusSyncImpl(Context context) {
        // Busy rate as a fraction, e.g. 15 percent gives 0.15.
        return getCpuRate()/100f;
    }

    @Override
    public List<AppClearInfo> scanningSync(Context context, final IScanListener<AppClearInfo, Double> listener, TimeController scan) {

        // The memory scan supplies the app list. This wrapper turns its Long values into
        // temperatures before passing each event to the Double-typed listener, and drops any event
        // for which ContextCheckUtil.canExec fails.
        final ScanInfo scanInfo = new ScanInfo();
        List<AppClearInfo> tasks = MemoryManager.getInstance(context).scanningSync(context,
                new IScanListener<AppClearInfo, Long>() {
                    @Override
                    public void onScanStart(Context context) {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        if (listener != null) {
                            listener.onScanStart(context);
                        }
                    }

                    @Override
                    public void onScanOneStart(Context context, int index, int size, int progress, Long unit, AppClearInfo data) {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }

                        // scanIndex counts apps started so far, so nowUnit is the estimate for
                        // that many apps, e.g. 32.6 after the second app on a 30.0 base.
                        scanInfo.scanIndex++;
                        scanInfo.nowUnit = getCpuTempByNumber(context, scanInfo.scanIndex);
                        if (listener != null) {
                            listener.onScanOneStart(context, index, size, progress, scanInfo.nowUnit, data);
                        }
                    }

                    @Override
                    public void onScanned(Context context, int index, Long result, List<AppClearInfo> data) {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        // The final value uses the size of the returned list, not the callback
                        // count, and a null list gives the base temperature.
                        scanInfo.scanTotalUnit = getCpuTempByNumber(context, data == null ? 0 : data.size());
                        if (listener != null) {
                            listener.onScanned(context, index, scanInfo.scanTotalUnit, data);
                        }
                    }

                    @Override
                    public void onScanning(Context context, int index, int size, int unit, Long totalSize, Long addSize, AppClearInfo t) {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        if (listener != null) {
                            // The memory scan's totalSize and addSize are replaced by the current
                            // estimate and the increment for the current app count.
                            listener.onScanning(context, index, size, unit, scanInfo.nowUnit, getCpuTempByIndex(scanInfo.scanIndex), t);
                        }
                    }
                }, scan);
        return tasks;
    }

    // 开启线程进行解决
    @Override
    public void onOptimization(final Context context, final List<AppClearInfo> tasks, final IExecListener<AppClearInfo, Double> listener, final TimeController control) {
        if (context == null || tasks == null) {
            if (listener != null) {
                // With nothing to clear, the listener still gets onStart, onSuccess and onComplete
                // with the base temperature and zero change.
                final double temperature = getCpuTempByNumber(context,0);
                ThreadUtil.runOnUiThread(context,new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        listener.onStart(context, formatDouble(temperature), 0.0);
                    }
                });

                ThreadUtil.runOnUiThread(context,new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        listener.onSuccess(context, temperature, 0.0, 0.0);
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

        ThreadUtil.startRunnable(new Runnable() {
            @Override
            public void run() {
                // age is the total increment for the task count, e.g. 2 tasks give 1.3 + 1.3 =
                // 2.6; before is a full getCpuTemp estimate, which may itself run a scan.
                final double age =  formatDouble(getCpuTempByNumber(context, tasks.size()) - getCpuTempByNumber(context, 0));
                final double before =  formatDouble(getCpuTemp(context));
                if (listener != null) {
                    ThreadUtil.runOnUiThread(context,new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(context, before, age);
                        }
                    });
                }

                // "activity" is the value of Context.ACTIVITY_SERVICE; the manager is handed to
                // each AppClearInfo.clear call.
                ActivityManager am = (ActivityManager) context.getSystemService("activity");
                int index = 0;
                AppClearInfo info;
                long start;
                long end;
                double accuUnit = 0;//累加温度值
                Iterator<AppClearInfo> iterator = tasks.iterator(); // AppClearInfo 值的是要被stop的软件
                int size = tasks.size();
                int num=0;
                while (iterator != null && iterator.hasNext()) {
                    info = iterator.next();
                    // Null entries still advance index, so progress positions match list
                    // positions.
                    if (info == null) {
                        index++;
                        continue;
                    }

                    start = System.currentTimeMillis();
                    info.clear(context, am); //stop软件
                    end = System.currentTimeMillis();
                    if (control != null) {//这个是为了让时间变更
                        control.sleep(index, size, end - start);
                    }

                    num++;
                    // num counts cleared apps, so the sum starts at getCpuTempByIndex(1): two
                    // tasks accumulate 1.3 + 0.65 = 1.95 against an age of 2.6, and 0.65 is
                    // reported as remaining.
                    accuUnit+=getCpuTempByIndex(num);

                    final double finish = formatDouble(accuUnit);

                    if (listener != null) {
                        // Returning here skips onSuccess and onComplete for the rest of the run.
                        if (!ContextCheckUtil.canExec(context)) {
                            return;
                        }
                        final int finalIndex = index;
                        final AppClearInfo finalInfo = info;
                        ThreadUtil.runOnUiThread(context,new Runnable() {
                            @Override
                            public void run() {
                                if (!ContextCheckUtil.canExec(context)) {
                                    return;
                                }
                                // Percent is integer math, e.g. index 1 of 4 gives 50.
                                listener.onProgress(context, finalIndex, size, (finalIndex + 1) * 100 / size,
                                        formatDouble(finish), formatDouble(age - finish), age, finalInfo);
                            }
                        });
                    }

                    index++;
                }
                if ((tasks.size() != 0)) {
                    updateOptTime();
                }

                if (listener != null) {
                    // onSuccess reports the base temperature as the result, age as the expected
                    // drop and the accumulated drop.
                    final double finish0 = formatDouble(getCpuTempByNumber(context, 0));
                    final double finish = formatDouble(accuUnit);
                    ThreadUtil.runOnUiThread(context,new Runnable() {
                        @Override
                        public void run() {
                            if (!ContextCheckUtil.canExec(context)) {
                                return;
                            }
                            listener.onSuccess(context, finish0, age, formatDouble(finish));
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
            }
        });
    }

    @Override
    public Double onOptimizationSync(Context context, List<AppClearInfo> tasks, TimeController control) {
        // before comes from getCpuTemp, which may scan; the result is before minus a fresh
        // estimate taken after clearing, clamped at 0.
        double before = getCpuTemp(context);

        AppClearInfo info;
        long start;
        long end;
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        int index = 0;
        // A null or empty list returns 0.0 with no apps cleared and no call to updateOptTime.
        if (tasks != null && !tasks.isEmpty()) {

            for (Iterator<AppClearInfo> iterator = tasks.iterator(); iterator != null && iterator.hasNext();) {
                info = iterator.next();
                if (info == null) {
                    continue;
                }
                start = System.currentTimeMillis();
                info.clear(context, am);
                end = System.currentTimeMillis();

                // index advances only for non-null entries here, so the controller sees how many
                // apps were cleared rather than list positions.
                if (control != null) {
                    control.sleep(index, tasks.size(), end - start);
                }
                index++;
            }
        }else {
            return 0.0;
        }

        if (!tasks.isEmpty()) {
            updateOptTime();
        }
        return Math.max(before - getCpuTemp(context), 0.0);
    }

    @Override
    public Double optimizationSync(Context context, List<AppClearInfo> tasks, TimeController control) {
        // Not implemented in this class; callers get null.
        return null;
    }

    @Override
    public Double scanningOptimizationSync(Context context, TimeController scan, TimeController control) {
        // Not implemented in this class; callers get null.
        return null;
    }
}
