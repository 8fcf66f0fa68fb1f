/*
 * Tracks app-usage figures (install days, use days, ad show and click counts, referrer, alive and
 * active days), reports them as analytics events and relays changes to registered listeners.
 * AppUseInfoDB holds the stored figures, and this class calls back into itself through the
 * AdCallBack and UseCallback interfaces. A main-looper Handler drives two timers: an install-day
 * check on each whole-day anniversary of install time, and an alive report at each local-midnight
 * boundary. onInit must run first, because it creates the database object and the Handler that
 * almost every other method uses.
 */
package com.common.lib.appusage;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.config.GlobalConfig;
import com.common.lib.config.GlobalLog;
import com.common.lib.statistical.facebook.FacebookEvent;
import com.common.lib.statistical.firebase.FirebaseEvent;
import com.common.lib.statistical.firebase.extra.EventControllerAlways;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 用户统计信息库
 */
public class AppUseInfoImpl extends AppUseInfo
        implements
            AppUseInfo.AdCallBack,
            AppUseInfo.UseCallback,
            AppUseInfo.ActiveDayChangeListener {
    public static final String TAG = "AppUseInfoLog";
    public Handler mHandle;
    /**
     * Handler message codes: the first reruns the install-day check, the second reruns the
     * alive-report schedule.
     */
    public final int MSG_UPDATE_DAY = 1001;
    public final int MSG_UPDATE_ALIVE_EVENT = 1002;
    public boolean mRequestingReferrer;
    public AppUseInfoDB mAppUseInfoDB;
    public boolean mIsSendReferrer;
    /**
     * Length of one day in milliseconds (86,400,000), used for every day boundary in the alive
     * schedule.
     */
    public final long ONE_DAY_TIME = TimeUnit.DAYS.toMillis(1);

    public final String REFERRER = "analysis_referrer";// referrer事件名字

    // 存活天数的Key
    public final String FUNCTION_ACTIVE_KEY = "function_active_key";

    // 通用的留存和活跃的key
    public final String SELF_ACTIVE_REPORT = "universal_active";
    public final String SELF_ALIVE_REPORT = "universal_alive";
    /**
     * Active-day totals that trigger a one-off "user_active_Ndays" event in onChange; replaced by
     * setActiveReportController.
     */
    public int[] mActiveReportDays = {2, 8, 31};// 活跃上报控制
    /**
     * Posts an active report when an activity is resumed, but only while the "daily_active" work
     * is started and the resumed activity differs from the last one seen.
     */
    public Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        public String mLastScreenId;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isWorking("daily_active")) {
                // Comparing hash strings means resuming the same activity instance twice in a row
                // posts nothing, while switching to another activity posts one report.
                if (activity != null && !TextUtils.equals(mLastScreenId, String.valueOf(activity.hashCode()))) {
                    mHandle.post(mSendActiveReportRunnable);
                }
            }
            // The last seen id is updated even when reporting is off, so turning reporting on
            // later still skips the activity already on screen.
            if (activity != null) {
                mLastScreenId = String.valueOf(activity.hashCode());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    };
    /**
     * Listeners told the new alive-day count after each alive report; the list doubles as the lock
     * for register, unregister and notify.
     */
    public final List<AliveDayChangeListener> mAliveDayChangeListener = new ArrayList<>();
    /**
     * Offset used to align alive reports to local midnight; the default of 8 hours is 28,800,000
     * ms.
     */
    public long mDefaultOffset = 8 * 60 * 60 * 1000;
    public EventControllerAlways mEventControllerAlways =
            new EventControllerAlways(Arrays.asList(SELF_ALIVE_REPORT, SELF_ACTIVE_REPORT));

    /**
     * Pending high-LTV goals; an entry leaves the list once its callback has fired and its sent
     * flag is saved.
     */
    public final List<HighLtv> mHighLtvList = new ArrayList<>();

    /**
     * Listeners run while the list lock is held, so a listener that registers or unregisters from
     * another thread waits until the loop ends.
     */
    private void notifyAliveDayChange(long aliveDayCount) {
        synchronized (mAliveDayChangeListener) {
            for (AliveDayChangeListener aliveDayChangeListener : mAliveDayChangeListener) {
                aliveDayChangeListener.onAliveDayChange(aliveDayCount);
            }
        }
    }

    public boolean mOpenActiveReport = false;
    public boolean mOpenAliveReport = false;

    /**
     * Takes the application context from GlobalConfig; onInit later casts it to Application to
     * register lifecycle callbacks.
     */
    public AppUseInfoImpl() {
        super();
        mApplicationContext = GlobalConfig.getInstance().getGlobalContext();
    }

    /**
     * Goals are matched by their three targets (see HighLtv.equals), so a second goal with the
     * same targets and a different callback is dropped.
     */
    private void addHighLtv(HighLtv highLtv) {
        synchronized (mHighLtvList) {
            if (mHighLtvList.contains(highLtv)) {
                Log.d("HighLtv", "is contains");
                return;
            }
            Log.d("HighLtv", "add success");
            mHighLtvList.add(highLtv);
        }
    }

    /**
     * Reads the three current counts once, then asks each goal to check them against its targets.
     */
    private void notifyHighLtv() {
        synchronized (mHighLtvList) {
            long installDayCount = getInstallDayCount();
            long adShowCount = getAdShowCount();
            long adClickCount = getAdClickCount();
            Iterator<HighLtv> iterator = mHighLtvList.iterator();
            while (iterator.hasNext()) {
                // notifyCallback returns true only after the callback ran and the sent flag was
                // committed, so a goal whose commit fails stays in the list.
                if (iterator.next().notifyCallback(installDayCount, adShowCount, adClickCount)) {
                    iterator.remove();
                }
            }
        }
    }

    private void removeHighLtv(HighLtv highLtv) {
        synchronized (mHighLtvList) {
            mHighLtvList.remove(highLtv);
        }
    }

    /**
     * One high-LTV goal: reach at least the target ad shows and the target ad clicks by the target
     * install-day count; firing is recorded in shared preferences so it happens once per target
     * triple.
     */
    public static class HighLtv {
        public static final String TAB_NAME = "HighLtv";
        public long mTargetInstallDayCount;
        public long mTargetAdShowCount;
        public long mTargetAdClickCount;
        public AdHighLtvCallBack mCallback;
        public static final String TAG = "HighLtv";
        /**
         * Shared across all goals and opened by the first constructor call; each goal's sent flag
         * is stored there under getKey().
         */
        public static SharedPreferences sSharedPreferences;

        /**
         * For targets 3 days, 10 shows and 2 clicks the key is "key_3_10_2".
         */
        private String getKey() {
            return "key_" + mTargetInstallDayCount + "_" + mTargetAdShowCount + "_" + mTargetAdClickCount;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses only the three targets; for anything that isn't a HighLtv it falls
            // back to identity.
            if (!(o instanceof HighLtv)) return super.equals(o);
            HighLtv other = (HighLtv) o;
            return other.mTargetInstallDayCount == mTargetInstallDayCount
                    && other.mTargetAdShowCount == mTargetAdShowCount
                    && other.mTargetAdClickCount == mTargetAdClickCount;
        }

        private HighLtv(Context applicationContext, long targetInstallDayCount, long targetAdShowCount,
                        long targetAdClickCount, AdHighLtvCallBack callback) {
            if (sSharedPreferences == null) {
                sSharedPreferences = applicationContext.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
            }
            this.mTargetInstallDayCount = targetInstallDayCount;
            this.mTargetAdShowCount = targetAdShowCount;
            this.mTargetAdClickCount = targetAdClickCount;
            this.mCallback = callback;
        }

        /**
         * Decides at registration: true when the install days are still within the target, at
         * least one count has not passed its target, and no earlier run saved the sent flag.
         * Example with targets (3, 10, 2): day 4 gives false; day 2 with 12 shows and 1 click
         * gives true.
         */
        public boolean needAddCallback(long installDayCount, long adShowCount, long adClickCount) {
            boolean needAdd = installDayCount <= this.mTargetInstallDayCount &&
                    (adShowCount <= this.mTargetAdShowCount || adClickCount <= this.mTargetAdClickCount);
            boolean isSend = sSharedPreferences.getBoolean(getKey(), false);
            Log.d(TAG, "needAddCallback:" + needAdd);
            Log.d(TAG, "isSend:" + isSend);
            return needAdd && !isSend;
        }

        /**
         * Fires when the install days are at most the target and both counts have reached their
         * targets. With targets (3, 10, 2), day 2 with 10 shows and 2 clicks fires, while day 4
         * with the same counts does not.
         */
        public boolean notifyCallback(long installDayCount, long adShowCount, long adClickCount) {
            Log.d(TAG, installDayCount + "<?" + mTargetInstallDayCount + " & " +
                    adShowCount + ">=?" + mTargetAdShowCount + " & " +
                    adClickCount + ">=?" + mTargetAdClickCount);
            if (installDayCount <= this.mTargetInstallDayCount &&
                    adShowCount >= this.mTargetAdShowCount &&
                    adClickCount >= this.mTargetAdClickCount) {
                Log.d(TAG, "result:true");
                String key = getKey();
                boolean isSend = sSharedPreferences.getBoolean(key, false);
                Log.d(TAG, "isSend:" + isSend);
                if (!isSend) {
                    mCallback.onHighLtvAccomplish(installDayCount,
                            this.mTargetInstallDayCount,
                            adShowCount,
                            this.mTargetAdShowCount,
                            adClickCount,
                            this.mTargetAdClickCount);
                    // The result of commit decides whether notifyHighLtv removes the goal; the
                    // callback has already run either way.
                    return sSharedPreferences.edit().putBoolean(key, true).commit();
                }
            } else {
                Log.d(TAG, "result:false");
            }
            return false;
        }
    }

    /**
     * A null callback is ignored; goals that are already out of reach or already sent are never
     * listed.
     */
    @Override
    public void addHighLtvCallback(long installDayCount, long adShowCount, long adClickCount, AdHighLtvCallBack callback) {
        if (callback == null) {
            return;
        }
        HighLtv highLtv = new HighLtv(mApplicationContext, installDayCount, adShowCount, adClickCount, callback);
        // Current counts are checked once here, so a goal that is already met when added is only
        // checked again on the next install-day or ad-count change.
        if (highLtv.needAddCallback(getInstallDayCount(), getAdShowCount(), getAdClickCount())) {
            addHighLtv(highLtv);
        }
    }

    @Override
    public void onInit() {
        // The database object must exist before anything below, since the Handler, the receivers
        // and the alive schedule all read it.
        mAppUseInfoDB = new AppUseInfoDB(mApplicationContext, this, this);
        mAppUseInfoDB.initInstallTime(mApplicationContext);
        // Sets the last seen install day to today's value, so the check below finds no increase;
        // only day changes after this point reach onInstallDayCountChange.
        mAppUseInfoDB.setLastInstallDay(mApplicationContext, mAppUseInfoDB.getInstallDay(mApplicationContext));
        // Bound to the main looper, so both timers run their work on the UI thread.
        mHandle = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage");
                if (msg.what == MSG_UPDATE_DAY) {
                    notifyInstallDayCountChang();
                } else if (msg.what == MSG_UPDATE_ALIVE_EVENT) {
                    startSendNewAliveEvent();
                }
            }
        };
        // Starts the install-day timer; it needs mHandle, which is why the Handler is created just
        // above.
        notifyInstallDayCountChang();
        // 当时间被设置是就执行更新时间
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyInstallDayCountChang();
                startSendNewAliveEvent();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // After the user or system changes the clock, both the install-day timer and the alive
        // schedule are recalculated from the new time.
        mApplicationContext.registerReceiver(broadcastReceiver, intentFilter);

        // 注册 referrer 的广播接收器
        ReferrerReceiver referrerReceiver = new ReferrerReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for the Play Store install-referrer broadcast.
        filter.addAction("com.android.vending.INSTALL_REFERRER");
        mApplicationContext.registerReceiver(referrerReceiver, filter);

        // The cached flag keeps sendReferrer from sending again once the database records a sent
        // referrer.
        mIsSendReferrer = mAppUseInfoDB.isSendReferrer(mApplicationContext);// 是否已经上报了ref
        requestReferrerByApi();

        // The alive and active events always pass Firebase's controllers; the active report follows
        // resumed activities and the active-day count.
        FirebaseEvent.getInstance().addEventController(mEventControllerAlways);
        ((Application) mApplicationContext).registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        // This object gets its own active-day changes through onChange, which sends the milestone
        // events.
        registerActiveDayChange(this);
        // Sends the alive report now if it is due, otherwise schedules it.
        startSendNewAliveEvent();
    }

    private synchronized void requestReferrerByApi() {
    }

    @Override
    public void onUseDayCountChange(Context context, long oldCount, long newCount) {
        if (mUseCallback != null) {
            mUseCallback.onUseDayCountChange(context, oldCount, newCount);
        }
    }

    @Override
    public void onInstallDayCountChange(Context context, long oldDay,
                                        long newDay) {
        if (mUseCallback != null) {
            mUseCallback.onInstallDayCountChange(context, oldDay, newDay);
        }
        // A new install day can push a goal past its day target, so pending high-LTV goals are
        // rechecked.
        notifyHighLtv();
    }

    @Override
    public void onHistoryMaxContinuousUseDayCountChange(Context context, long oldCount,
                                                        long newCount) {
        if (mUseCallback != null) {
            mUseCallback.onHistoryMaxContinuousUseDayCountChange(context, oldCount, newCount);
        }
    }

    @Override
    public void onNowMaxContinuousUseDayCountChange(Context context, long oldCount, long newCount) {
        if (mUseCallback != null) {
            mUseCallback.onNowMaxContinuousUseDayCountChange(context, oldCount, newCount);
        }
    }

    /**
     * Each new ad show or click (next two methods too) is forwarded to the app and then rechecks
     * high-LTV goals.
     */
    @Override
    public void onAdShowCountChange(Context context, long oldCount, long newCount) {
        if (mAdCallback != null) {
            mAdCallback.onAdShowCountChange(context, oldCount, newCount);
        }
        notifyHighLtv();
    }

    @Override
    public void onAdClickCountChange(Context context, long oldCount, long newCount) {
        if (mAdCallback != null) {
            mAdCallback.onAdClickCountChange(context, oldCount, newCount);
        }
        notifyHighLtv();
    }

    @Override
    public void onAdShowLtvChange(Context context, int oldLtv, int newLtv) {
        if (mAdCallback != null) {
            mAdCallback.onAdShowLtvChange(context, oldLtv, newLtv);
        }
    }

    @Override
    public void onAdClickLtvChange(Context context, int oldLtv, int newLtv) {
        if (mAdCallback != null) {
            mAdCallback.onAdClickLtvChange(context, oldLtv, newLtv);
        }
    }

    @Override
    public void onAdAllLtvChange(Context context, int oldLtv, int newLtv) {
        if (mAdCallback != null) {
            mAdCallback.onAdAllLtvChange(context, oldLtv, newLtv);
        }
    }

    // 使用库的App可以设置控制上报控制
    @Override
    public void setActiveReportController(int[] daysValue) {
        // The array is kept as given; null or empty turns off the active-day milestone events.
        mActiveReportDays = daysValue;
    }

    /**
     * Active days are counted by FunctionRecord under FUNCTION_ACTIVE_KEY, which the active-report
     * runnable updates.
     */
    @Override
    public long getActiveDayCount() {
        return FunctionRecord.getInstance().getUseDay(FUNCTION_ACTIVE_KEY);
    }

    @Override
    public long getActiveTodayCount() {
        return FunctionRecord.getInstance().getTodayUseCount(FUNCTION_ACTIVE_KEY);
    }

    @Override
    public long getActiveLifeCount() {
        return FunctionRecord.getInstance().getLifeUseCount(FUNCTION_ACTIVE_KEY);
    }

    /**
     * Called by FunctionRecord for FUNCTION_ACTIVE_KEY; only a change in the day total (oldSum to
     * newSum) can send an event.
     */
    @Override
    public void onChange(String key, long oldSum, long newSum, long oldValue, long newValue, long todaySum, long lifeSum) {
        // 处理day活跃上报
        if (mActiveReportDays == null || mActiveReportDays.length == 0 ||
                oldSum == newSum) {
            // 上报规则为空就不上报
            return;
        }

        // With the default {2, 8, 31}, a total that moves from 7 to 8 sends "user_active_8days"; a
        // total of 9 sends nothing.
        boolean isSend = false;
        for (int value : mActiveReportDays) {
            if (newSum == value) {
                isSend = true;
                break;
            }
        }
        if (isSend) {
            String eventName = "user_active_" + newSum + "days";
            // A temporary always-pass controller for this one event name is added just before the
            // send and removed right after it, so only this send is forced through.
            EventControllerAlways eventControllerAlways = new EventControllerAlways(Collections.singletonList(eventName));
            FirebaseEvent.getInstance().addEventController(eventControllerAlways);
            StatisticalCompatApi.sendEvent(mApplicationContext, false, eventName, null);
            FirebaseEvent.getInstance().removeEventController(eventControllerAlways);
        }
    }

    // 向指定的方式进行对应的活跃上报
    public Runnable mSendActiveReportRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main Handler: it records a use of the active function first, so the day
            // count sent includes the current use.
            HashMap<String, String> prams = new HashMap<>();
            FunctionRecord.getInstance().useFunction(FUNCTION_ACTIVE_KEY);
            prams.put("activedays", String.valueOf(getActiveDayCount()));
            // The "ltv" parameter is included only when setActiveReportLtv gave a non-empty value.
            if (!TextUtils.isEmpty(mActiveReportLtv)) {
                // 填入了 ltv 值就会进行填入
                prams.put("ltv", mActiveReportLtv);
            }
            StatisticalCompatApi.sendEvent(mApplicationContext, false, SELF_ACTIVE_REPORT, prams);
        }
    };
    public boolean mUseNewStatisticalApi = true;
    public String mActiveReportLtv;

    // 查询等待时间，返回负数表示应立即上报
    private long getNextWaitTime(long nowTime, long lastSendTime, long defaultOffset) {
        // 上次上报的时间大于当前时间，或者上次上报时间距现在已满一天，就立即上报
        if (lastSendTime > nowTime || nowTime - lastSendTime >= ONE_DAY_TIME) {
            // Sent at once when the stored time is in the future (for example after the clock was
            // set back) or at least a day has passed.
            return -1;
        }
        // 计算下一个按时区偏移对齐的整天时间点
        boolean pastOffset = nowTime % ONE_DAY_TIME >= -defaultOffset;
        // Counts how many days to step past today's UTC midnight so that the result, minus the
        // offset, lands on the next local midnight.
        boolean pastNextOffset = nowTime % ONE_DAY_TIME >= ONE_DAY_TIME - defaultOffset;
        long count = 0;
        if (pastOffset) count++;
        if (pastNextOffset) count++;
        // Example with an 8-hour offset: at 10:00 UTC the count is 1 and nextTime is 16:00 UTC
        // today; at 17:00 UTC the count is 2 and nextTime is 16:00 UTC tomorrow.
        long nextTime = (nowTime / ONE_DAY_TIME + count) * ONE_DAY_TIME - defaultOffset;
        // 下一个时间点距上次上报超过一天，也立即上报
        if (nextTime - lastSendTime > ONE_DAY_TIME) {
            // Example: now 10:00 UTC and next boundary 16:00 UTC; a last send at 15:00 UTC
            // yesterday is 25 hours before it, so a boundary has been missed and the report goes
            // at once.
            return -1;
        }
        // A last send at 17:00 UTC yesterday is 23 hours before the boundary, so the wait is 6
        // hours.
        return nextTime - nowTime;
    }

    // 修改 SDK 中的时区信息
    @Override
    public void setDefaultZoneOffset(long offset) {
        // Updates both the alive-report alignment and the active function's day boundary. The
        // alive timer already scheduled keeps its delay until it is next recalculated.
        mDefaultOffset = offset;
        FunctionRecord.getInstance().setFunctionTimeZone(FUNCTION_ACTIVE_KEY, offset);
    }

    @Override
    public long getDefaultZoneOffset() {
        return mDefaultOffset;
    }

    /**
     * Named work switches; "daily_active" gates active reports and "daily_report" gates the alive
     * timer.
     */
    private Set<String> mWorkSet = new HashSet<>();

    /**
     * True only when every given name has been started; null gives false, and an empty argument
     * list gives true.
     */
    @Override
    public synchronized boolean isWorking(String... works) {
        if (works == null)
            return false;
        for (String work : works) {
            if (!mWorkSet.contains(work)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starting a name that is already on has no effect, since the set holds each name once.
     */
    @Override
    public synchronized void startWork(String... works) {
        if (works == null)
            return;
        Collections.addAll(mWorkSet, works);
    }

    @Override
    public synchronized void stopWork(String... works) {
        if (works == null)
            return;
        for (String work : works) {
            mWorkSet.remove(work);
        }
    }

    /**
     * The count getters from here on go straight to the database object and need onInit to have
     * run first; only a few, such as hasUpdate and getUseDayCount, guard against that.
     */
    @Override
    public synchronized long getAdShowCount() {
        return mAppUseInfoDB.getAdShowCount(mApplicationContext);
    }

    @Override
    public synchronized long getAdClickCount() {
        return mAppUseInfoDB.getAdClickCount(mApplicationContext);
    }

    @Override
    public double getAdShowLtv() {
        return mAppUseInfoDB.getAdShowLtv(mApplicationContext);
    }

    @Override
    public double getAdClickLtv() {
        return mAppUseInfoDB.getAdClickLtv(mApplicationContext);
    }

    @Override
    public double getAdAllLtv() {
        return mAppUseInfoDB.getAdAllLtv(mApplicationContext);
    }

    @Override
    public synchronized void addAdShowCount(int count) {
        mAppUseInfoDB.addAdShowCount(mApplicationContext, count);
    }

    @Override
    public synchronized void addAdClickCount(int count) {
        mAppUseInfoDB.addAdClickCount(mApplicationContext, count);
    }

    @Override
    public long getNowMaxContinuousUseDayCount() {
        return mAppUseInfoDB.getNowMaxContinuousUseDayCount(mApplicationContext);
    }

    @Override
    public long getNowMaxContinuousUseDayStartTime() {
        return mAppUseInfoDB.getNowMaxContinuousUseDayStartTime(mApplicationContext);
    }

    @Override
    public long getHistoryMaxContinuousUseDayStartTime() {
        return mAppUseInfoDB.getHistoryMaxContinuousUseDayStartTime(mApplicationContext);
    }

    @Override
    public synchronized void addOpenCount() {
        mAppUseInfoDB.addOpenCount(mApplicationContext);
    }

    @Override
    public synchronized int getOpenCount() {
        return mAppUseInfoDB.getOpenCount(mApplicationContext);
    }

    /**
     * Returns false before onInit instead of failing.
     */
    @Override
    public synchronized boolean hasUpdate(Context context) {
        if (mAppUseInfoDB == null) {
            return false;
        } else {
            return mAppUseInfoDB.hasUpdate(context);
        }
    }

    @Override
    public synchronized long getHistoryMaxContinuousUseDayCount() {
        return mAppUseInfoDB.getHistoryMaxContinuousUseDayCount(mApplicationContext);
    }

    /**
     * Returns 0 before onInit.
     */
    @Override
    public synchronized long getUseDayCount() {
        if (mAppUseInfoDB == null) {
            return 0;
        }
        return mAppUseInfoDB.getUseDay(mApplicationContext);
    }

    @Override
    public int getVersionCode() {
        return mAppUseInfoDB.getVersionCode(mApplicationContext);
    }

    @Override
    public String getVersionName() {
        return mAppUseInfoDB.getVersionName(mApplicationContext);
    }

    @Override
    public synchronized void addUseDay() {
        if (mAppUseInfoDB == null) {
            return;
        }
        mAppUseInfoDB.addUseDay(mApplicationContext);
    }

    @Override
    public synchronized long getInstallTime() {
        return mAppUseInfoDB.getInstallTime(mApplicationContext);
    }

    @Override
    public synchronized long getInstallDayCount() {
        return mAppUseInfoDB.getInstallDay(mApplicationContext);
    }

    @Override
    public synchronized long getUpdateTime() {
        return mAppUseInfoDB.getUpdateTime(mApplicationContext);
    }

    @Override
    public synchronized int getUpdateVersion() {
        return mAppUseInfoDB.getUpdateVersion(mApplicationContext);
    }

    /**
     * Runs at init, when the clock changes, and from its own Handler message; each run cancels the
     * pending message and schedules exactly one new one.
     */
    public synchronized void notifyInstallDayCountChang() {
        // Removing the pending message stops calls from several sources from building up duplicate
        // timers.
        mHandle.removeMessages(MSG_UPDATE_DAY);
        long lastInstallDay = mAppUseInfoDB.getLastInstallDay(mApplicationContext);
        long installDay = mAppUseInfoDB.getInstallDay(mApplicationContext);
        if (installDay > lastInstallDay) {
            mAppUseInfoDB.setLastInstallDay(mApplicationContext, installDay);
            onInstallDayCountChange(mApplicationContext, lastInstallDay, installDay);
        }
        long startTime = mAppUseInfoDB.getInstallTime(mApplicationContext);
        // Milliseconds since install; the remainder after whole days gives the position within the
        // current install day.
        long offset = System.currentTimeMillis() - startTime;
        // 计算偏差时间
        long offsetDiff = AppUseInfoDB.ONE_DAY_MILLIS - offset % AppUseInfoDB.ONE_DAY_MILLIS;
        // Example: installed 3.5 days ago, so the remainder is 12 hours and the next check runs in
        // 12 hours 30 seconds. The extra 30 seconds puts the check just after the day boundary.
        mHandle.sendEmptyMessageDelayed(MSG_UPDATE_DAY, offsetDiff + 30 * 1000);
    }

    @Override
    public String getReferrer() {
        return mAppUseInfoDB.getReferrer(mApplicationContext);
    }

    /**
     * Listeners for the referrer; the list also serves as the lock for notify and register.
     */
    public final List<ReferrerListener> mReferrerListeners = new ArrayList<>();// referrer 监听器
    /**
     * Set once any referrer has been delivered, so listeners that register later get the stored
     * value straight away.
     */
    public boolean mNeedNotifyAfterListener;

    /**
     * Stores the referrer first, so getReferrer returns it to listeners that register later.
     */
    @Override
    public void notifyReferrer(String ref) {
        mAppUseInfoDB.setReferrer(mApplicationContext, ref);
        synchronized (mReferrerListeners) {
            for (ReferrerListener referrerListener : mReferrerListeners) {
                referrerListener.onReferrer(ref);
            }
            mNeedNotifyAfterListener = true;
        }
    }

    /**
     * Adds a listener once; when a referrer has already arrived, this listener gets the stored
     * value right away, even if it was already registered.
     */
    @Override
    public void registerReferrer(ReferrerListener referrerListener) {
        synchronized (mReferrerListeners) {
            if (!mReferrerListeners.contains(referrerListener)) {
                mReferrerListeners.add(referrerListener);
            }
            // referrer 已经通知过，后注册的监听器也补发一次
            if (mNeedNotifyAfterListener) {
                referrerListener.onReferrer(getReferrer());
            }
        }
    }

    @Override
    public void unregisterReferrer(ReferrerListener referrerListener) {
        synchronized (mReferrerListeners) {
            mReferrerListeners.remove(referrerListener);
        }
    }

    // 真的到了该发送referrer的时候
    public synchronized void realSendReferrer(String referrer) {
        // Nothing is sent for an empty referrer and the database is not marked, so a later
        // sendReferrer call tries again.
        if (TextUtils.isEmpty(referrer)) {
            return;
        }
        HashMap<String, String> prams = new HashMap<>();
        prams.put("referrer", referrer);
        FirebaseEvent.getInstance().addEventController(new EventControllerAlways(Arrays.asList(REFERRER)));
        StatisticalCompatApi.sendEvent(mApplicationContext, false, REFERRER, prams);
        // Marks the referrer as sent in the database; sendReferrer then reads this back into
        // mIsSendReferrer.
        mAppUseInfoDB.sendReferrer(mApplicationContext);
    }

    /**
     * Sends at most once: the flag is refreshed from the database after the attempt, so it stays
     * false only if nothing was recorded.
     */
    @Override
    public synchronized void sendReferrer() {
        if (!mIsSendReferrer) {
            realSendReferrer(getReferrer());
            mIsSendReferrer = mAppUseInfoDB.isSendReferrer(mApplicationContext);
        }
    }

    @Override
    public boolean needStatisticalDay() {
        if (mAppUseInfoDB == null) {
            return false;
        }
        return mAppUseInfoDB.needStatisticalDay(mApplicationContext);
    }

    @Override
    public synchronized void sendDeepLink() {
        if (mIsSendDeepLink) {
            return;
        }
        // The flag is set before the call, so a failed deep-link send is not retried.
        mIsSendDeepLink = true;
        // Only Error is caught, such as a missing Facebook class; an Exception thrown by the send
        // still reaches the caller.
        try {
            FacebookEvent.getInstance().sendAnalysisByDeepLink();
        } catch (Error e) {
            e.printStackTrace();
            try {
                GlobalLog.libLog().error("AppUsage库发送Facebook的DeepLink失败了");
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }

    public boolean mIsSendDeepLink;

    // 活跃日上报 ltv 的值
    @Override
    public void setActiveReportLtv(String ltv) {
        mActiveReportLtv = ltv;
    }

    /**
     * Active-day listeners are held by FunctionRecord under FUNCTION_ACTIVE_KEY, not by this
     * class.
     */
    @Override
    public void registerActiveDayChange(ActiveDayChangeListener activeDayChangeListener) {
        FunctionRecord.getInstance().registerFunctionRecordChange(FUNCTION_ACTIVE_KEY, activeDayChangeListener);
    }

    @Override
    public void unregisterActiveDayChange(ActiveDayChangeListener activeDayChangeListener) {
        FunctionRecord.getInstance().unregisterFunctionRecordChange(FUNCTION_ACTIVE_KEY, activeDayChangeListener);
    }


    /**
     * Sends the alive report when it is due and records it, then calls itself to schedule the next
     * boundary; the recursion stops once getNextWaitTime returns a non-negative wait.
     */
    public synchronized void startSendNewAliveEvent() {
        long nowTime = System.currentTimeMillis();
        long lastAliveTime = mAppUseInfoDB.getLastSendAliveTime(mApplicationContext);
        // A negative result means a boundary has passed since the last report, or the stored time
        // is not usable.
        long nextWaitTime = getNextWaitTime(nowTime, lastAliveTime, mDefaultOffset);
        if (nextWaitTime < 0) {
            StatisticalCompatApi.sendEvent(mApplicationContext, false, SELF_ALIVE_REPORT, null);// 存活日上报了，直接进行上报
            // 刷新lastAliveTime
            mAppUseInfoDB.onSendAlive(mApplicationContext, nowTime, mDefaultOffset);// 修改上次上报的时间
            // Listeners get the alive count read back after the send has been recorded.
            notifyAliveDayChange(mAppUseInfoDB.getAliveCount(mApplicationContext));
            startSendNewAliveEvent();
        } else {
            // Any pending alive message is dropped first, so calls from init, the clock receiver
            // and the Handler leave at most one scheduled.
            mHandle.removeMessages(MSG_UPDATE_ALIVE_EVENT);
            if (isWorking("daily_report")) {
                // The message is scheduled only while "daily_report" work is started; the extra 50
                // ms makes it fire just after the boundary rather than right on it.
                mHandle.sendEmptyMessageDelayed(MSG_UPDATE_ALIVE_EVENT, nextWaitTime + 50);
            }
        }
    }

    @Override
    public long getAliveDayCount() {
        return mAppUseInfoDB.getAliveCount(mApplicationContext);
    }

    /**
     * Null is ignored and a listener that is already registered is not added twice.
     */
    @Override
    public void registerAliveDayChange(AliveDayChangeListener aliveDayChangeListener) {
        if (aliveDayChangeListener != null) {
            synchronized (mAliveDayChangeListener) {
                if (!mAliveDayChangeListener.contains(aliveDayChangeListener)) {
                    mAliveDayChangeListener.add(aliveDayChangeListener);
                }
            }
        }
    }

    @Override
    public void unregisterAliveDayChange(AliveDayChangeListener aliveDayChangeListener) {
        if (aliveDayChangeListener != null) {
            synchronized (mAliveDayChangeListener) {
                mAliveDayChangeListener.remove(aliveDayChangeListener);
            }
        }
    }

}
