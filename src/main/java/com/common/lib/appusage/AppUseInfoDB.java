/*
 * Stores app-usage facts in a private preferences table through the getConfig/setConfig helpers
 * inherited from AbsConfigSharedPreference. The constructor works out the install time and, if the
 * package has been updated, records the move from the old version code to the new one. Ad show and
 * click counters and integer revenue totals are stored, and each change is reported to the
 * AdCallBack with before and after values. addUseDay tracks total and consecutive use days against
 * mInstallTime and reports them through the UseCallback. Other groups hold referrer flags, an open
 * count, alive-report day counting and a statistics switch that stays on once set.
 */
package com.common.lib.appusage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 应用使用基本信息、广告投放和收益的持久化实现
 */
public class AppUseInfoDB extends AbsConfigSharedPreference {

    /**
     * Millisecond timestamp, where 0 means not yet resolved; initInstallTime only searches while
     * it is 0, and getInstallDay and addUseDay measure days from it.
     */
    public long mInstallTime = 0L;
    /**
     * Cached lastUpdateTime; any value of 0 or below makes getUpdateTime query the package manager
     * again.
     */
    public long mUpdateTime = 0L;

    /**
     * Both callbacks are invoked without null checks by the ad adders and addUseDay, so they must
     * be non-null when those run.
     */
    public AppUseInfo.AdCallBack mAdCallBack;
    public AppUseInfo.UseCallback mUseCallBack;

    /**
     * The install time is resolved here, before any caller can reach getInstallDay or addUseDay,
     * which both read mInstallTime.
     */
    public AppUseInfoDB(Context context, AppUseInfo.AdCallBack adCallBack, AppUseInfo.UseCallback useCallback) {
        super(context);
        this.mAdCallBack = adCallBack;
        this.mUseCallBack = useCallback;
        initInstallTime(context);
        initUpdateVersion(context);
    }

    /**
     * Runs only when hasUpdate is true and the version code can be read, and moves the stored
     * current code into LAST_VERSION_CODE only when the version has grown. For example, stored 5
     * and installed 7 gives last=5 and now=7, and later launches on 7 change nothing because 7 > 7
     * is false. A first run after an update with nothing stored records last=0.
     */
    private void initUpdateVersion(Context context) {
        if (hasUpdate(context)) {
            int currentUpdateVersion = getVersionCode(context);
            if (currentUpdateVersion != -1) {
                int userDBVersion = getConfig(context, NOW_VERSION_CODE, 0);
                if (currentUpdateVersion > userDBVersion) {
                    setConfig(context, LAST_VERSION_CODE, userDBVersion);
                    setConfig(context, NOW_VERSION_CODE, currentUpdateVersion);
                }
            }
        }
    }

    /**
     * Tries the sources in order (package firstInstallTime, the stored value, two other preference
     * files, then the current time) and stops at the first non-zero result.
     */
    public void initInstallTime(Context context) {
        if (mInstallTime == 0L) {
            // 方法一：通过PackageInfo获取
            try {
                // If the lookup throws, the trace is printed and mInstallTime stays 0, so the
                // stored copy is tried next.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mInstallTime = packageInfo.firstInstallTime;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 方法二：已保存的记录
            if (mInstallTime == 0L) {
                // A stored value returns at once, since it is already persisted.
                mInstallTime = getConfig(context, INSTALL_TIME, 0L);
                if (mInstallTime != 0L) {
                    return;
                }
            }

            // 方法三：Widget_base获取
            if (mInstallTime == 0L) {
                // A value taken from another file is copied under INSTALL_TIME, so a later run
                // whose package lookup fails finds it in step two.
                long widgetBaseFirstOpenTime = context.getSharedPreferences("base_share_preference", Context.MODE_PRIVATE).getLong("widget_base_first_open_time", 0);
                mInstallTime = widgetBaseFirstOpenTime;
                if (mInstallTime != 0L) {
                    setConfig(context, INSTALL_TIME, mInstallTime);
                    return;
                }
            }

            // 方法四：mul_world获取
            if (mInstallTime == 0L) {
                long firstOpentime = context.getSharedPreferences("mul_world", Context.MODE_PRIVATE).getLong("first_open_time", 0);
                mInstallTime = firstOpentime;
                if (mInstallTime != 0L) {
                    setConfig(context, INSTALL_TIME, mInstallTime);
                    return;
                }
            }

            // 方法五：取当前时间
            if (mInstallTime == 0L) {
                // The current time is persisted by the block below, so a later run with a failing
                // package lookup reads this same value back instead of a new one.
                mInstallTime = System.currentTimeMillis();
            }

            // Reached with the package's firstInstallTime, which is written back on every
            // construction so the stored copy follows it, or with the current time.
            if (mInstallTime != 0L) {
                setConfig(context, INSTALL_TIME, mInstallTime);
            }
        }
    }

    public long getInstallTime(@NonNull Context context) {
        return mInstallTime;
    }

    /**
     * Gives a 1-based count of whole 24-hour periods since install. For example, an install 30
     * hours ago gives 30h / 24h = 1, plus 1 = 2, and any time within the first 24 hours gives 1.
     */
    public long getInstallDay(@NonNull Context context) {
        return (System.currentTimeMillis() - mInstallTime) / ONE_DAY_MILLIS + 1;
    }

    /**
     * 86,400,000 ms.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    public final String INSTALL_TIME = "install_time";

    /**
     * Returns false only when the package info is read and lastUpdateTime equals firstInstallTime;
     * a failed lookup counts as updated.
     */
    public boolean hasUpdate(@NonNull Context context) {
        // 使用安装时间和最后更新时间确认是否更新
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long installTime = packageInfo.firstInstallTime;
            long updateTime = packageInfo.lastUpdateTime;
            if (installTime == updateTime) {
                // 安装具有更新等效于没有更新
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns -1 when the package manager, the package info or the lookup fails; initUpdateVersion
     * skips all work on -1.
     */
    public int getVersionCode(@NonNull Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    return packageInfo.versionCode;
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    @NonNull
    public String getVersionName(@NonNull Context context) {
        // Falls back to an empty string when the lookup fails.
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    return packageInfo.versionName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    @NonNull
    @Override
    public String getTabName(@NonNull Context context) {
        // Table name and mode handed to the base class; every key in this class is read and
        // written under it.
        return "__toollib_appuse";
    }

    @Override
    public int getTabMode(@NonNull Context context) {
        return Context.MODE_PRIVATE;
    }

    /**
     * 返回上次更新版本的VersionCode
     *
     * @return -1 为无更新或从未更新
     */
    public int getUpdateVersion(@NonNull Context context) {
        // Stays -1 until initUpdateVersion first sees the version code grow.
        return getConfig(context, LAST_VERSION_CODE, -1);
    }

    public final String NOW_VERSION_CODE = "now_version_code";
    public final String LAST_VERSION_CODE = "last_version_code";

    public long getUpdateTime(@NonNull Context context) {
        // Queried lazily and cached on success. On failure the field is set to -1, which is still
        // 0 or below, so the next call tries again.
        if (mUpdateTime <= 0) {
            try {
                mUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            } catch (Exception e) {
                e.printStackTrace();
                mUpdateTime = -1;
            }
        }
        return mUpdateTime;
    }

    // <editor-fold defaultstate="collapsed" desc="referrer">

    public final String REFERRER = "app_referrer";
    /**
     * Both flags are only ever set to true by the methods below and are read back with a default
     * of false.
     */
    public final String REFERRER_REQUESTED = "app_referrer_requested_by_library";
    public final String REFERRER_HAS_SEND = "app_referrer_send_by_user";

    /**
     * 更新渠道来源
     */
    public void setReferrer(@NonNull Context context, @NonNull String referrer) {
        setConfig(context, REFERRER, referrer);
    }

    /**
     * 获取渠道来源
     */
    @NonNull
    public String getReferrer(@NonNull Context context) {
        // When nothing is stored and the one-time compat flag (default true) is still set, four
        // other preference files are searched in order. The first non-empty value wins, and each
        // break skips the files after it; do-while(false) is there only to allow those breaks.
        String result = getConfig(context, REFERRER, "");
        if (TextUtils.isEmpty(result) && getConfig(context, "app_referrer_compat", true)) {
            // 兼容处理
            // __lib_aws_new_user_event #install_referrer
            // launcher_sp #install_referrer
            // locker_pro #app_referrer
            // callerlive #GOOGLE_PLAY_REFERRER
            do {
                SharedPreferences share = context.getSharedPreferences("__lib_aws_new_user_event", Context.MODE_PRIVATE);
                if (share != null) {
                    String key = "install_referrer";
                    // contains is checked first, so a missing key leaves result as it was.
                    if (share.contains(key))
                        result = share.getString(key, "");
                }
                if (!TextUtils.isEmpty(result))
                    break;

                share = context.getSharedPreferences("launcher_sp", Context.MODE_PRIVATE);
                if (share != null) {
                    String key = "install_referrer";
                    if (share.contains(key))
                        result = share.getString(key, "");
                }
                if (!TextUtils.isEmpty(result))
                    break;

                share = context.getSharedPreferences("locker_pro", Context.MODE_PRIVATE);
                if (share != null) {
                    String key = "app_referrer";
                    if (share.contains(key))
                        result = share.getString(key, "");
                }
                if (!TextUtils.isEmpty(result))
                    break;

                share = context.getSharedPreferences("callerlive", Context.MODE_PRIVATE);
                if (share != null) {
                    String key = "GOOGLE_PLAY_REFERRER";
                    if (share.contains(key))
                        result = share.getString(key, "");
                }
            } while (false);

            // A found value is copied under REFERRER so later calls return it without searching.
            if (!TextUtils.isEmpty(result)) {
                setReferrer(context, result);
            }
            // The flag is cleared even when nothing was found, so the search runs at most once per
            // table.
            setConfig(context, "app_referrer_compat", false);
        }
        return result;
    }

    /**
     * 渠道来源已发送
     */
    public void sendReferrer(@NonNull Context context) {
        setConfig(context, REFERRER_HAS_SEND, true);
    }

    /**
     * 判定渠道来源已发送
     */
    public boolean isSendReferrer(@NonNull Context context) {
        return getConfig(context, REFERRER_HAS_SEND, false);
    }

    /**
     * 渠道来源已获取
     */
    public void requestedReferrer(@NonNull Context context) {
        setConfig(context, REFERRER_REQUESTED, true);
    }

    /**
     * 判定渠道来源已获取
     */
    public boolean isRequestedReferrer(@NonNull Context context) {
        return getConfig(context, REFERRER_REQUESTED, false);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="启动">

    public final String OPEN_COUNT = "open_time";

    public void addOpenCount(@NonNull Context context) {
        // Read-then-write increment; the first call stores 1.
        int count = getOpenCount(context);
        setConfig(context, OPEN_COUNT, count + 1);
    }

    public int getOpenCount(@NonNull Context context) {
        return getConfig(context, OPEN_COUNT, 0);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="广告展示">

    public final String AD_SHOW_COUNT = "ad_show_count";
    public final String AD_SHOW_LTV = "ad_show_ltv";

    // 增加广告展示次数
    public void addAdShowCount(@NonNull Context context, int showLtv) {
        // The show count goes up and is reported first. The revenue part runs only for a non-zero
        // showLtv, and negative values are added as well. For example, a show total of 10, a click
        // total of 5 and showLtv 3 report onAdShowLtvChange(10, 13) and onAdAllLtvChange(15, 18).
        long oldCount = getAdShowCount(context);
        long newCount = oldCount + 1;
        setConfig(context, AD_SHOW_COUNT, newCount);

        mAdCallBack.onAdShowCountChange(context, oldCount, newCount);

        if (showLtv != 0.0) {
            int oldLtv = getAdShowLtv(context);
            int newLtv = oldLtv + showLtv;
            // The combined total must be read before setConfig; reading it afterwards would report
            // equal old and new values.
            int oleAdAllLtv = getAdAllLtv(context);
            setConfig(context, AD_SHOW_LTV, newLtv);
            int newAdAllLtv = getAdAllLtv(context);
            mAdCallBack.onAdShowLtvChange(context, oldLtv, newLtv);
            mAdCallBack.onAdAllLtvChange(context, oleAdAllLtv, newAdAllLtv);
        }

    }

    // 获取广告展示次数
    public long getAdShowCount(@NonNull Context context) {
        return getConfig(context, AD_SHOW_COUNT, 0L);
    }

    public int getAdShowLtv(@NonNull Context context) {
        return getConfig(context, AD_SHOW_LTV, 0);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="广告点击">

    public final String AD_CLICK_COUNT = "ad_click_count";
    public final String AD_CLICK_LTV = "ad_click_ltv";

    // 增加广告点击次数
    public void addAdClickCount(@NonNull Context context, int clickLtv) {
        // Mirrors addAdShowCount for clicks. With a click total of 5, a show total of 10 and
        // clickLtv 2, it reports onAdClickLtvChange(5, 7) and onAdAllLtvChange(15, 17).
        long oldCount = getAdClickCount(context);
        long newCount = oldCount + 1;
        setConfig(context, AD_CLICK_COUNT, newCount);

        mAdCallBack.onAdClickCountChange(context, oldCount, newCount);

        if (clickLtv != 0.0) {
            int oldLtv = getAdClickLtv(context);
            int newLtv = oldLtv + clickLtv;
            // As with shows, the old combined total is read before the click total is written.
            int oleAdAllLtv = getAdAllLtv(context);
            setConfig(context, AD_CLICK_LTV, newLtv);
            int newAdAllLtv = getAdAllLtv(context);
            mAdCallBack.onAdClickLtvChange(context, oldLtv, newLtv);
            mAdCallBack.onAdAllLtvChange(context, oleAdAllLtv, newAdAllLtv);
        }
    }

    // 获取广告点击次数
    public long getAdClickCount(@NonNull Context context) {
        return getConfig(context, AD_CLICK_COUNT, 0L);
    }

    public int getAdClickLtv(@NonNull Context context) {
        return getConfig(context, AD_CLICK_LTV, 0);
    }

    // 获取广告总收益
    public int getAdAllLtv(@NonNull Context context) {
        // Sum of the stored show and click totals; being int arithmetic, it wraps around if it
        // passes Integer.MAX_VALUE.
        return getAdShowLtv(context) + getAdClickLtv(context);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="活跃用户上报">

    public final String LAST_SEND_ALIVE_REPORT_DAY = "last_send_active_day";
    public final String LAST_SEND_ALIVE_REPORT_TIME = "last_send_active_time";
    public final String LAST_SEND_ALIVE_REPORT_COUNT = "last_send_active_count";

    /**
     * Synchronized so the time write and the day-count update stay together. timeZone is cast to
     * int and used as a raw offset in milliseconds to choose the zone for the day stamp.
     */
    public synchronized void onSendAlive(@NonNull Context context, long time, long timeZone) {
        setConfig(context, LAST_SEND_ALIVE_REPORT_TIME, time);
        setSomeLastSendDay(context, LAST_SEND_ALIVE_REPORT_DAY, LAST_SEND_ALIVE_REPORT_COUNT, timeZone);
    }

    /**
     * 发送记录
     *
     * @param keyCount 计数的关键字
     */
    private void setSomeLastSendDay(@NonNull Context context, @NonNull String keyDay
            , @NonNull String keyCount, long timeZone) {
        // 最近发送日（时区修正过的）
        long lastSendDay = getConfig(context, keyDay, 0L);
        // The formatted pattern digits are parsed into a long that is only compared for equality
        // with the stored stamp.
        long nowDay;
        {
            // 以当前日期为yyyyMMDD格式的数字表示
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMDD");
            // If no zone ID has this raw offset, the formatter keeps the default zone.
            final String[] timeZoneIds = TimeZone.getAvailableIDs((int) timeZone);
            if (timeZoneIds != null && timeZoneIds.length > 0)
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneIds[0]));
            nowDay = Long.parseLong(simpleDateFormat.format(new Date()));
        }

        // Any stamp different from the stored one, earlier or later, counts as a new day; on the
        // first call the stored 0 always differs.
        if (lastSendDay != nowDay) {
            setConfig(context, keyDay, nowDay);
            // The count starts from 0 here, so the first send stores 1.
            setConfig(context, keyCount, getConfig(context, keyCount, 0L) + 1);
        }
    }

    public synchronized long getAliveCount(@NonNull Context context) {
        // Defaults to 1 before any send, which is the same value the first send stores.
        return getConfig(context, LAST_SEND_ALIVE_REPORT_COUNT, 1L);
    }

    public synchronized long getLastSendAliveTime(@NonNull Context context) {
        // Defaults to 1 rather than 0 when no send has been recorded.
        return getConfig(context, LAST_SEND_ALIVE_REPORT_TIME, 1L);
    }

    public final String LAST_SEND_ACTIVE_REPORT_DAY = "last_send_active_report_day";
    public final String LAST_SEND_ACTIVE_REPORT_TIME = "last_send_active_report_time";
    public final String LAST_SEND_ACTIVE_REPORT_COUNT = "last_send_active_report_count";

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="需要统计数据开关">

    public final String NEED_STATISTICAL_DAY = "need_statistical_day";

    /**
     * 查询是否需要统计数据
     * 统计的原则为：只统计更新后安装以及新安装的用户；（更新前的安装用户永远都不统计数据）
     * 那么使得之前所有的安装用户一定不会被计入【第N日】【留存】这种类型的数据，而新安装实时计入
     *
     * @param context 上下文
     * @return true为统计，false为不统计
     */
    public boolean needStatisticalDay(@NonNull Context context) {
        // Once true, the flag is stored and returned from then on. If the first check finds the
        // package not updated, it latches true; otherwise it returns false without storing
        // anything, so each later call checks again.
        boolean need = getConfig(context, NEED_STATISTICAL_DAY, false);
        if (need) {
            return true;
        }

        if (hasUpdate(context)) {
            return false;
        } else {
            setConfig(context, NEED_STATISTICAL_DAY, true);
            return true;
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="安装第N日汇总">

    public final String STATISTICAL_DAY_INSTALL = "statistical_day_install";

    public void setLastInstallDay(@NonNull Context context, long day) {
        // Stores the caller's value as is; the getter defaults to 0.
        setConfig(context, STATISTICAL_DAY_INSTALL, day);
    }

    public long getLastInstallDay(@NonNull Context context) {
        return getConfig(context, STATISTICAL_DAY_INSTALL, 0L);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="使用天数统计">

    public final String STATISTICAL_DAY_USE = "statistical_day_use";
    public final String STATISTICAL_DAY_USE_CHANGE_TIME = "statistical_day_use_change_time";

    public void addUseDay(@NonNull Context context) {
        // 累计使用天数按安装时间到第N*24小时的天数计算

        int useDayChange;
        // Days here are whole 24-hour periods counted from mInstallTime, not calendar days. With
        // an install at T0, a last change at T0+20h (period 0) and now at T0+30h (period 1), the
        // change is 1; at T0+75h (period 3) it is 3; within the same period it is 0. A negative
        // change, after the clock moves back, does nothing.
        long lastChangeTime = getConfig(context, STATISTICAL_DAY_USE_CHANGE_TIME, 0L);
        final long now = System.currentTimeMillis();
        if (lastChangeTime > 0) {
            final long lastAddRunDay = (lastChangeTime - mInstallTime) / ONE_DAY_MILLIS;
            final long nowRunDay = (now - mInstallTime) / ONE_DAY_MILLIS;
            useDayChange = (int) (nowRunDay - lastAddRunDay);
        } else {
            // With no recorded change, the first call counts as day one.
            useDayChange = 1;
        }

        if (useDayChange > 0) {
            // 累计使用总天数
            long before = getUseDay(context);
            // The total grows by exactly one per new period, however many periods were skipped.
            long after = before + 1;
            setConfig(context, STATISTICAL_DAY_USE, after);
            // The change time moves only when a new period is counted, so later calls within the
            // same period compute 0.
            setConfig(context, STATISTICAL_DAY_USE_CHANGE_TIME, now);

            mUseCallBack.onUseDayCountChange(context, before, after);
        }

        if (useDayChange == 1) {
            // 这次使用距离上次使用相隔一天
            long before = getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);
            // A streak of 0 means none is running yet, so its start time is set here.
            if (before == 0) {
                // 当第一天数为0时，表示为第一次记录连续使用，需要记录开始时间
                setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, now);
            }
            long after = before + 1;
            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, after);
            mUseCallBack.onNowMaxContinuousUseDayCountChange(context, before, after);
            // When the running streak passes the stored maximum, its start time is copied as the
            // start of the maximum.
            long oldMax = getConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX, 0L);
            if (oldMax < after) {
                long newMax = after;
                setConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX, newMax);
                setConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME, getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, 0L));
                mUseCallBack.onHistoryMaxContinuousUseDayCountChange(context, oldMax, newMax);
            }
        } else if (useDayChange > 1) {
            // 这次使用距离上次使用不是在同一天，也不是连续的一天
            // 上一次连续的记录结束，本次连续记录从1开始
            // 历史最大不变
            long before = getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);
            // With a gap of more than one period, the streak restarts at 1 from now and the
            // maximum is left unchanged.
            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, now);
            setConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 1L);
            mUseCallBack.onNowMaxContinuousUseDayCountChange(context, before, 1L);
        }
    }

    public final String STATISTICAL_DAY_CONTINUOUS_MAX = "statistical_day_continuous_max";
    public final String STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME = "statistical_day_continuous_max_start_time";
    public final String STATISTICAL_DAY_CONTINUOUS_NOW = "statistical_day_continuous_now";
    public final String STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME = "statistical_day_continuous_now_start_time";

    /**
     * @return 返回距离上次至今的历史最高连续使用天数
     */
    public long getHistoryMaxContinuousUseDayCount(@NonNull Context context) {
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX, 0L);
    }

    /**
     * @return 返回距离上次至今的历史最高连续使用天数的起始使用时间戳
     */
    public long getHistoryMaxContinuousUseDayStartTime(@NonNull Context context) {
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_MAX_START_TIME, 0L);
    }

    /**
     * @return 返回距离上次至今的最近连续使用天数
     */
    public long getNowMaxContinuousUseDayCount(@NonNull Context context) {
        // This is the running streak that addUseDay extends or resets; it is 0 before the first
        // call.
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW, 0L);
    }

    /**
     * @return 返回距离上次至今的最近连续使用天数的起始使用时间戳
     */
    public long getNowMaxContinuousUseDayStartTime(@NonNull Context context) {
        return getConfig(context, STATISTICAL_DAY_CONTINUOUS_NOW_START_TIME, 0L);
    }

    /**
     * @return 累计有记录的使用天数
     */
    public long getUseDay(@NonNull Context context) {
        // Counts the periods in which addUseDay ran at least once.
        return getConfig(context, STATISTICAL_DAY_USE, 0L);
    }

    // </editor-fold>

}
