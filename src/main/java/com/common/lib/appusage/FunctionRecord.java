/*
 * Counts usage per function name in a private preferences file: days used, uses today and lifetime
 * uses, each stored under the name plus a suffix. useFunction holds the instance monitor while it
 * works out a day stamp in the function's configured time zone, updates the counters through one
 * editor and posts the before and after values to listeners registered for that name on the main
 * thread. Time-zone offsets and listener lists are in-memory maps, each guarded by its own
 * read-write lock. A shared instance is created when the class initializes and takes its context
 * from GlobalConfig, so that context must already be available.
 */
package com.common.lib.appusage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.lib.config.GlobalConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FunctionRecord {

    /**
     * 通过方法名字记录使用数
     */
    public final String TAB_NAME = "_lib_function_record";

    @NonNull
    public final Context mApplicationContext;
    @NonNull
    public final SharedPreferences mSharedPreferences;

    public static FunctionRecord getInstance() {
        return sInstance;
    }

    /**
     * Built during class initialization. A null context from GlobalConfig would throw in the
     * constructor at getSharedPreferences.
     */
    public static FunctionRecord sInstance = new FunctionRecord();

    public FunctionRecord() {
        mApplicationContext = GlobalConfig.getInstance().getGlobalContext();
        mSharedPreferences = mApplicationContext.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
    }

    // <editor-fold defaultstate="collapsed" desc="自定义时区">

    @NonNull
    public final ReadWriteLock mTimeZoneLock = new ReentrantReadWriteLock();

    /**
     * An empty or null name is ignored; the finally block releases the lock even on that early
     * return. The offset is used as raw milliseconds to pick a zone.
     */
    public void setFunctionTimeZone(String functionName, long timezone) {
        mTimeZoneLock.writeLock().lock();
        try {
            if (TextUtils.isEmpty(functionName)){
                return;
            }
            mTimeZoneMap.put(functionName, timezone);
        } finally {
            mTimeZoneLock.writeLock().unlock();
        }
    }

    public long getFunctionTimeZone(String functionName){
        mTimeZoneLock.readLock().lock();
        try {
            // An unset name gives 0, so useFunction uses the first zone ID with a raw offset of
            // zero, not the device default.
            final Long value = mTimeZoneMap.get(functionName);
            return value == null ? 0L : value;
        } finally {
            mTimeZoneLock.readLock().unlock();
        }
    }

    @NonNull
    public final Map<String, Long> mTimeZoneMap = new HashMap<>();

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="数据改变通知">

    /**
     * 当使用次数添加时，通知改变观察
     *
     * @param functionName 需要被统计的功能名
     * @param changeObj    观察的对象
     */
    public void registerFunctionRecordChange(String functionName, OnFunctionRecordChange changeObj) {
        mChangeLock.writeLock().lock();
        try {
            // Empty names and null listeners are ignored. The list is created on first use, and an
            // equal listener is not added twice.
            if (!TextUtils.isEmpty(functionName) && changeObj != null) {
                List<OnFunctionRecordChange> list = mChangeMap.get(functionName);
                if (list == null) {
                    list = new ArrayList<>();
                    mChangeMap.put(functionName, list);
                }
                if (!list.contains(changeObj)) {
                    list.add(changeObj);
                }
            }
        } finally {
            mChangeLock.writeLock().unlock();
        }
    }

    public void unregisterFunctionRecordChange(String functionName, OnFunctionRecordChange changeObj) {
        mChangeLock.writeLock().lock();
        try {
            if (!TextUtils.isEmpty(functionName) && changeObj != null) {
                List<OnFunctionRecordChange> list = mChangeMap.get(functionName);
                if (list != null) {
                    // An emptied list stays in the map; notifyChange then just iterates nothing.
                    list.remove(changeObj);
                }
            }
        } finally {
            mChangeLock.writeLock().unlock();
        }
    }

    /**
     * The counter values are captured as finals and delivered later on the main looper, in posting
     * order, so a listener sees the values from its own useFunction call.
     */
    private void notifyChange(final String functionName, final long useDayBefore, final long useDayAfter
            , final long todayUseCountBefore, final long todayUseCountAfter
            , final long liveUseCountBefore, final long liveUseCountAfter) {
        // Listeners are told on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<OnFunctionRecordChange> list;
                mChangeLock.readLock().lock();
                try {
                    // A copy, so a listener may unregister from its onChange without the lock held.
                    list = mChangeMap.get(functionName);
                    list = list != null ? new ArrayList<>(list) : null;
                } finally {
                    mChangeLock.readLock().unlock();
                }
                if (list != null) {
                    for (OnFunctionRecordChange changeObj : list) {
                        // Null entries are skipped while the copied list is walked.
                        if (changeObj != null) {
                            changeObj.onChange(functionName, useDayBefore, useDayAfter
                                    , todayUseCountBefore, todayUseCountAfter
                                    , liveUseCountBefore, liveUseCountAfter);
                        }
                    }
                }
            }
        });
    }

    @NonNull
    public final ReadWriteLock mChangeLock = new ReentrantReadWriteLock();
    @NonNull
    public final Map<String, List<OnFunctionRecordChange>> mChangeMap = new HashMap<>();
    /**
     * Bound to the main looper, so every onChange runs on the main thread whichever thread called
     * useFunction.
     */
    @NonNull
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnFunctionRecordChange {
        void onChange(String functionName, long useDayBefore, long useDayAfter
                , long todayUseCountBefore, long todayUseCountAfter
                , long liveUseCountBefore, long liveUseCountAfter);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="对外接口">

    // 记录一次功能使用
    public void useFunction(String functionName) {
        // The monitor covers the whole read-modify-write, so two concurrent calls cannot both read
        // the same before values.
        synchronized (this) {
            if (!TextUtils.isEmpty(functionName)) {
                String lastSendDayKey = getDayTime(functionName);
                String nowUseCountKey = getUseDayCountKey(functionName);
                String tabTodayUseCountKey = getTodayUseCountKey(functionName);
                String lifeUseCountKey = getLifeUseCountKey(functionName);

                SharedPreferences.Editor editor = mSharedPreferences.edit();

                // A stored 0 never equals a formatted stamp, so the first use always starts a new
                // day.
                long lastSendDay = mSharedPreferences.getLong(lastSendDayKey, 0);

                // 以当前日期为yyyyMMDD格式的数字表示
                long nowDay;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMDD", Locale.US);
                // Uses the offset set through setFunctionTimeZone, or 0 when none was set.
                final String[] timeZoneIds = TimeZone.getAvailableIDs((int) getFunctionTimeZone(functionName));
                if (timeZoneIds != null && timeZoneIds.length > 0) {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneIds[0]));
                }
                nowDay = Long.parseLong(simpleDateFormat.format(new Date()));

                // 读取原始的使用天数
                long useDayCountBefore = mSharedPreferences.getLong(nowUseCountKey, 0);
                // 读取当前的使用次数
                long tabTodayUseCountBefore;
                long tabLiveUseCountBefore;
                long useDayCountAfter = useDayCountBefore;
                long tabTodayUseCountAfter;
                long tabLiveUseCountAfter;
                {
                    int deltaDay;
                    // Only zero versus non-zero matters below; a stamp that moved back and a stamp
                    // that moved forward are both treated as a new day.
                    if (lastSendDay > nowDay) {
                        // 日期倒退时也按新的一天计
                        deltaDay = 1;
                    } else if (lastSendDay == nowDay) {
                        // 如果是同一天，那么不增加天数
                        deltaDay = 0;
                    } else {
                        // 否则一定是新的一天，则跳转到新的一天的计算
                        deltaDay = -1;
                    }
                    if (deltaDay != 0) {
                        // 当出现不同步时，重新计数
                        useDayCountAfter = useDayCountBefore + 1;
                        editor.putLong(lastSendDayKey, nowDay);
                        editor.putLong(nowUseCountKey, useDayCountAfter);
                    }
                    // On a new day, today's count restarts from 0 before the increment. With 4
                    // stored, the same day gives 5 and a new day gives 1.
                    tabTodayUseCountBefore = deltaDay != 0 ? 0 : mSharedPreferences.getLong(tabTodayUseCountKey, 0);
                    tabTodayUseCountAfter = tabTodayUseCountBefore + 1;
                    editor.putLong(tabTodayUseCountKey, tabTodayUseCountAfter);
                    // The lifetime count grows on every call, regardless of the day.
                    tabLiveUseCountBefore = mSharedPreferences.getLong(lifeUseCountKey, 0);
                    tabLiveUseCountAfter = tabLiveUseCountBefore + 1;
                    editor.putLong(lifeUseCountKey, tabLiveUseCountAfter);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next useFunction reads these values.
                editor.apply();

                notifyChange(functionName, useDayCountBefore, useDayCountAfter
                        , tabTodayUseCountBefore, tabTodayUseCountAfter
                        , tabLiveUseCountBefore, tabLiveUseCountAfter);
            }
        }
    }

    /**
     * 获取累计天数
     *
     * @return 此功能的使用天数
     */
    public long getUseDay(String functionName) {
        // Getters read without the monitor. Today's count keeps its last stored value into a new
        // day until useFunction runs again.
        return mSharedPreferences.getLong(getUseDayCountKey(functionName), 0);
    }

    /**
     * 获取当日使用数
     *
     * @return  此功能的当日使用数
     */
    public long getTodayUseCount(String functionName) {
        return mSharedPreferences.getLong(getTodayUseCountKey(functionName), 0);
    }

    /**
     * 获取累积使用数
     *
     * @param functionName 需要查询的功能名
     * @return 该功能累积的使用数
     */
    public long getLifeUseCount(String functionName) {
        return mSharedPreferences.getLong(getLifeUseCountKey(functionName), 0);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="键值体系">

    private String getDayTime(String functionName) {
        // Keys are the function name followed by a fixed suffix, one per counter.
        return functionName + "_lastSendDay";
    }

    private String getUseDayCountKey(String functionName) {
        return functionName + "_lastUseDayCount";
    }

    private String getTodayUseCountKey(String functionName) {
        return functionName + "_lastTodayUseCount";
    }

    private String getLifeUseCountKey(String functionName) {
        return functionName + "_lastLifeUseCount";
    }

    // </editor-fold>

    /**
     * 对某一个方法统计
     */
    public void setFunctionAdapter() {

    }

    public static abstract class FunctionAdapter{
        public String functionName;
        public FunctionAdapter(String functionName){
            this.functionName = functionName;
        }

        public void onUseFunction(){

        }

        public String getFunctionName(){
            return functionName;
        }
    }

}
