/*
 * Keeps the app's persistent state in Android SharedPreferences through static getter and setter
 * pairs: feature switches, last-run and cooldown timestamps, usage counters, one-way "done" flags,
 * a random group value, package whitelists and a cached CPU temperature. Almost every accessor
 * opens the SP_NAME file. The start-button flag and the two BUYER_ flags use the SP_SETTING_NAME
 * file instead, so the two files never share entries even when key strings match. The usage
 * counters for security, clean, boost, battery and CPU each read the stored value, add one, write
 * it back and then send a TrackEvent when the new count reaches a milestone. Many boolean writes
 * go through CommonUtils.AppUtils.putBoolean, and reads always call context.getSharedPreferences
 * with Context.MODE_PRIVATE.
 */
package com.pririvo.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;

import app.core.utils.CommonUtils;
import common.support.logging.util.LogMessageBuilder;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no instance state; each call fetches the named preferences from the given Context.
 * Accessors that call context.getSharedPreferences directly therefore throw NullPointerException
 * on a null Context, except the few that check for null first.
 */
@SuppressWarnings("WeakerAccess")
public class Preferences {

    /**
     * File used by nearly every accessor here; a key written to it can't be read through
     * getSharedPreferences(Context), which opens the other file.
     */
    public static final String SP_NAME = "oneboost";
    /**
     * Second file, opened by getSharedPreferences(Context), setStartBtnVisible and
     * getStartBtnVisible.
     */
    public static final String SP_SETTING_NAME = "oneboost_sp";
    /**
     * Has the same string as BOOST_FIRSTNOTIFICATION_SWITCH, but it is stored in the
     * SP_SETTING_NAME file while the other lives in SP_NAME, so the two values are independent.
     */
    public static final String STARTPAGE_STARTBTN_VISIBLE = "boost_firstNotification_switch";

    /**
     * Security, clean, boost, battery and CPU keys share one layout: an on/off switch, a last-run
     * time, one or two cooldown times and a run counter. Clean also keeps a running size total.
     */
    public static final String SECURITY_SWITCH = "security_switch";
    public static final String SECURITY_TIME = "security_time";
    public static final String SECURITY_CD_TIME = "security_cd_time";
    public static final String SECURITY_COUNTS = "security_counts";
    public static final String CLEAN_SWITCH = "clean_switch";
    public static final String CLEAN_TIME = "clean_time";
    public static final String CLEAN_CD_TIME_1 = "clean_cd_time_1";
    public static final String CLEAN_CD_TIME_2 = "clean_cd_time_2";
    public static final String CLEAN_COUNTS = "clean_counts";
    public static final String CLEAN_SIZE = "clean_size";
    public static final String BOOST_SWITCH = "boost_switch";
    public static final String BOOST_TIME = "boost_time";
    public static final String BOOST_CD_TIME = "boost_cd_time";
    public static final String BOOST_CD_2_TIME = "boost_cd_2_time";
    public static final String BOOST_COUNTS = "boost_counts";
    public static final String BATTERY_SWITCH = "battery_switch";
    public static final String BATTERY_TIME = "battery_time";
    public static final String BATTERY_CD_TIME = "battery_cd_time";
    public static final String BATTERY_COUNTS = "battery_counts";
    public static final String CPU_SWITCH = "cpu_switch";
    public static final String CPU_TIME = "cpu_time";
    public static final String CPU_CD_TIME = "cpu_cd_time";
    public static final String CPU_COUNTS = "cpu_counts";
    /**
     * START_ALARM_TIME and END_ALARM_TIME hold ints with defaults 0 and 1320. The two COMING_ keys
     * hold caller-supplied longs.
     */
    public static final String START_ALARM_TIME = "start_time";
    public static final String END_ALARM_TIME = "end_time";
    public static final String COMING_ALARM_TIME = "coming_time";
    public static final String COMING_SYSTEM_TIME = "system_time";
    public static final String UNINSTALL_CD_TIME = "uninstall_cd_time";

    /**
     * These two counters only ever go up by one through their setters and send no milestone
     * events.
     */
    public static final String FINISH_COUNTS = "finish_counts";
    public static final String APP_EXIT_COUNTS = "exit_counts";
    public static final String BATTERY_FIRSTNOTIFICATION_SWITCH = "battery_firstNotification_switch";
    public static final String BOOST_FIRSTNOTIFICATION_SWITCH = "boost_firstNotification_switch";
    public static final String KEY_FIRST_ONE_KEY_BOOST_GUIDE = "key_first_one_key_boost_guide";

    /**
     * Per-day counters stored as absolute values chosen by the caller; nothing in this class
     * resets them.
     */
    public static final String CLEAN_TIMES_ONEDAY = "clean_times_oneday";
    public static final String BOOST_TIMES_ONEDAY = "boost_times_oneday";
    public static final String MEMORY_OVER_80_TIMES_ONEDAY = "memory_over_80_times_oneday";
    /**
     * 上次加速时间
     */
    public static final String LAST_BOOST_TIME = "last_boost_time";
    /**
     * 上次清理时间
     */
    public static final String LAST_CLEAN_TIME = "last_clean_time";
    public static final String LAST_CHECK_PUSH_TIME = "last_check_push_time";
    /**
     * 上次内存占用超过80%的时间
     */
    public static final String LAST_MEMORY_OVER_80_TIME = "last_memory_over_80_time";
    /**
     * 总充电改善开关控制
     */
    public static final String CHARGING_IMPROVER_SWITCH = "charging_improver_switch";
    public static final String GUIDE_CHAIGING_IMPROVER_CD_TIME = "guide_charging_improver_cd_time";
    public static final String GUIDE_CHAIGING_IMPROVER_COUNT = "guide_charging_improver_count";


    public static final String BUYER_TODO_1CLICK = "buyer_todo_1click";

    public static final String BUYER_RESULT_1TIME = "buyer_result_1time";
    /**
     * 首次启动时间
     */
    public static final String KEY_FIRST_OPEN_TIME = "first_open_time";

    /**
     * The stored key string is the constant's own upper-case name, unlike the lower-case keys
     * around it.
     */
    public static final String KEY_GUIDE_RATING_LAST_SHOW_TIME = "KEY_GUIDE_RATING_LAST_SHOW_TIME";
    /**
     * 首页图标上是否需要展示tips
     */
    public static final String IS_SHOW_BOOST_ICON_TIPS = "is_show_boost_icon_tips";
    public static final String IS_SHOW_CLEAN_ICON_TIPS = "is_show_clean_icon_tips";
    public static final String IS_SEND_MEMORY_LOW_4G_EVENT = "is_send_memory_low_4g_event";
    public static final String IS_SEND_STORAGE_LOW_EVENT = "is_send_storage_low_event";

    /**
     * 应用安装后日期
     */
    public static final String ACTIVE_DAY_TIME = "active_day_time";
    /**
     * Read with a default of 1, so a missing entry behaves like day code 1.
     */
    public static final String ACTIVE_DAY_CODE = "active_day_code";
    public static final String APPLICATION_FIRST_ACTIVE = "active_first";
    public static final String IS_GUIDE_SECURITY_ACTIVE = "active_guide_security";
    /**
     * Private keys like these are reachable only through the accessors of this class.
     */
    private static final String IS_APPLOCK_GUIDE_ACTIVE = "is_applock_guide_active";
    private static final String IS_ACCESS_GRANTED = "is_access_granted";
    public static final String KEY_USE_NOTIFY_TOOL = "key_use_notify_tool";
    private static final String HAS_SHOW_NOTIFICATION = "is_notification_listshow";
    private static final String HAS_NOTIFICATION_OPENED = "has_notification_opened";
    public static final String CHARGING_IMPROVER_GUIDE_SWITCH = "charging_improver_guide_switch";
    public static final String CHARGING_IMPROVER_VISIBLE_SWITCH = "charging_improver_visible_switch";
    public static final String NOTIFICATION_TOGGLE = "notification_toggle";
    private static final String DEEP_OPTIMIZE_TOGGLE = "DeepOptimizeToggle";
    private static final String SEND_2ACTIVE_DAY = "send2activeday";
    private static final String SEND_8ACTIVE_DAY = "send8activeday";
    private static final String SEND_31ACTIVE_DAY = "send31activeday";
    private static final String HAS_USE_BIG_FILE = "has_use_big_file";
    private static final String HAS_USE_SIMI_PHOTO = "has_use_simi_photo";
    public static final String DAY_APP_SEND_USED = "day_app_send_used";
    private static final String HAS_CLICK_SETTING = "has_click_setting";
    private static final String HAS_CLICK_DEEP_OPTIMIZE = "has_click_deep_optimize";
    private static final String HAS_OPEN_APPLOCKER = "has_open_applocker";
    private static final String FINISH_GUIDE_NOTIFICATION_GUIDE_SHOW = "finish_guide_notification_guide_show";
    private static final String CAN_SHOW_WHITELIST_GUIDE = "can_show_whitelist_guide";
    private static final String GUIDEFINISH_APPLOCK_SHOWCOUNT = "guidefinish_applock_show_count";
    private static final String HAS_SHOW_EVALUATION_DIALOG = "has_show_evaluation_dialog";
    private static final String HAS_SHOW_PERMISSION_GUIDE = "has_show_permission_guide";
    private static final String EXIT_DIALOG_SHOW_COUNT = "exit_dialog_show_count";
    /**
     * Prefix for one boolean entry per day code, so entries build up over time and are never
     * removed here.
     */
    private static final String EXIT_SHOW_DAYCODE_PREFIX = "exit_daycode_";
    private static final String PAY_SKU_ID = "pay_sku_id";
    /**
     * Still read and written by the deprecated accessors near the end of the class.
     */
    @Deprecated
    public static final String KEY_WAIT_SET_DEFAULT_RESULT = "wait_set_default_result";

    /**
     * All four install switches read as true until they are explicitly set to false.
     */
    public static final String INSTALL_20M = "install_20m";
    public static final String INSTALL_24H = "install_24h";
    public static final String INSTALL_3D = "install_3d";
    public static final String INSTALL_7D = "install_7d";

    // 随机数
    private static final String FIRST_OPEN_RANDOM_VALUE = "first_open_random_value";

    // 缓存CPU温度
    private static final String CURRENT_CPU_TEMP = "current_cpu_temp";

    // 存入sp的缓存温度的单位是否是摄氏度
    private static final String TEMP_UNIT_IS_C = "temp_unit_c";

    //是否接管通知栏
    private static final String TAKE_OVER_NOTIFICATION = "take_over_notification";

    //pixalate 屏蔽阈值
    private static final String PIXALATE_BLOCK_THRESHOLD = "pixlate_blockthreshold";
    //pixalate ImpressionThreshold
    private static final String PIXALATE_IMP_THRESHOLD = "pixlate_impression_threshold";
    //上次拉取pixalate intent的时间
    private static final String LAST_PIXALATE_REQUEST_TIME = "last_pixalate_request_time";

    /**
     * Returns the SP_SETTING_NAME file rather than SP_NAME. Only the BUYER_ flag accessors below
     * go through this helper.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_SETTING_NAME, Context.MODE_PRIVATE);
    }

    public static void setStartBtnVisible(Context context, boolean startBtnVisible) {
        // Mode argument 0 is the value of Context.MODE_PRIVATE, which the matching reader passes
        // explicitly.
        CommonUtils.AppUtils.putBoolean(context, SP_SETTING_NAME, 0, STARTPAGE_STARTBTN_VISIBLE, startBtnVisible);
    }

    /**
     * Defaults to true, so the start button counts as visible until false has been written.
     */
    public static boolean getStartBtnVisible(Context context) {
        return context.getSharedPreferences(SP_SETTING_NAME, Context.MODE_PRIVATE)
                .getBoolean(STARTPAGE_STARTBTN_VISIBLE, true);
    }


    public static void setBatteryFirstNotificationSwitch(Context context, boolean batteryNotificationSwitch) {
        // Writes to SP_NAME; the reader defaults to true, so only an explicit false turns the
        // battery first notification off.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, BATTERY_FIRSTNOTIFICATION_SWITCH, batteryNotificationSwitch);
    }

    public static boolean getBatteryFirstNotificationSwitch(Context context) {
        // Returns true when nothing is stored.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(BATTERY_FIRSTNOTIFICATION_SWITCH, true);
    }

    public static void setBoostFirstNotificationSwitch(Context context, boolean boostNotificationSwitch) {
        // Stored in SP_NAME under a string also used as a key in SP_SETTING_NAME; the two entries
        // never affect each other.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, BOOST_FIRSTNOTIFICATION_SWITCH, boostNotificationSwitch);
    }

    public static boolean getBoostFirstNotificationSwitch(Context context) {
        // Returns true when nothing is stored.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(BOOST_FIRSTNOTIFICATION_SWITCH, true);
    }

    public static void setSecuritySwitch(Context context, boolean setSecuritySwitch) {
        // Unlike most feature switches here, the security switch reads false until it is set.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, SECURITY_SWITCH, setSecuritySwitch);
    }

    public static boolean getSecuritySwitch(Context context) {
        // Defaults to false when the switch has never been written.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(SECURITY_SWITCH, false);
    }

    public static void setSecurityGuideActive(Context context) {
        // One-way flag: this class only ever writes true here, so once set the getter stays true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, IS_GUIDE_SECURITY_ACTIVE, true);
    }

    public static boolean getSecurityGuideActive(Context context) {
        // False until setSecurityGuideActive has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(IS_GUIDE_SECURITY_ACTIVE, false);
    }

    public static void setSecurityTime(Context context) {
        // Stores wall-clock time in whole seconds. For example, 123456789 ms becomes 123456 s,
        // with the remainder dropped by integer division.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(SECURITY_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getSecurityTime(Context context) {
        // Boxed Long but never null, since getLong returns the primitive default 0. A value of 0
        // means no time was ever recorded.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(SECURITY_TIME, 0);
    }

    public static void setSecurityCDTime(Context context) {
        // Same seconds-based stamp as setSecurityTime but under a separate key, so the two times
        // can differ.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(SECURITY_CD_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getSecurityCDTime(Context context) {
        // Returns 0 until setSecurityCDTime has been called once.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(SECURITY_CD_TIME, 0);
    }

    public static void setSecurityCounts(Context context) {
        // Increments from the stored value, and 0 when absent, so the first call stores 1.
        int counts = getSecurityCounts(context);
        counts++;
        // apply() updates the in-memory copy at once, so a getSecurityCounts call right after sees
        // the new count even before the disk write finishes.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(SECURITY_COUNTS, counts)
                .apply();
        // Uses exact equality, so each milestone (5, 10, 15, 20, 30, 40, 50) fires only on the
        // call that reaches it. Counts above 50 send nothing.
        if (counts == 5) {
            TrackEvent.sendEvent(context, "antivirus_times_5");
        } else if (counts == 10) {
            TrackEvent.sendEvent(context, "antivirus_times_10");
        } else if (counts == 15) {
            TrackEvent.sendEvent(context, "antivirus_times_15");
        } else if (counts == 20) {
            TrackEvent.sendEvent(context, "antivirus_times_20");
        } else if (counts == 30) {
            TrackEvent.sendEvent(context, "antivirus_times_30");
        } else if (counts == 40) {
            TrackEvent.sendEvent(context, "antivirus_times_40");
        } else if (counts == 50) {
            TrackEvent.sendEvent(context, "antivirus_times_50");
        }
    }

    public static int getSecurityCounts(Context context) {
        // Zero until setSecurityCounts has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(SECURITY_COUNTS, 0);
    }

    public static void setCleanSwitch(Context context, boolean setValue) {
        // Writes the clean switch through the shared helper in SP_NAME.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, CLEAN_SWITCH, setValue);
    }

    public static boolean getCleanSwitch(Context context) {
        // Defaults to true, so the clean feature counts as on until it is disabled.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(CLEAN_SWITCH, true);
    }

    public static void setCleanTime(Context context) {
        // Seconds since the epoch, in the same unit as the other feature time stamps.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(CLEAN_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static void setFirstActive(Context context) {
        // Writes false; the flag starts true and this is the only writer of
        // APPLICATION_FIRST_ACTIVE in this class.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, APPLICATION_FIRST_ACTIVE, false);
    }

    public static boolean IsFirstActive(Context context) {
        // True on a fresh install until setFirstActive has been called.
        boolean bIsFirst = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(APPLICATION_FIRST_ACTIVE, true);
        return bIsFirst;
    }

    public static void setAccessGranted(Context context) {
        // One-way flag set to true; the class never clears it.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, IS_ACCESS_GRANTED, true);
    }

    public static boolean isAccessGranted(Context context) {
        // False until setAccessGranted has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(IS_ACCESS_GRANTED, false);
    }

    public static void setNotificationListShow(Context context) {
        // One-way flag; once written, hasNotificationListShow returns true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_SHOW_NOTIFICATION, true);
    }

    public static boolean hasNotificationListShow(Context context) {
        // Defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(HAS_SHOW_NOTIFICATION, false);
    }

    public static void saveUseNotifyTool(Context context, boolean use) {
        // Uses commit(), which writes to disk before returning and so blocks the calling thread,
        // unlike the apply() calls used almost everywhere else here.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_USE_NOTIFY_TOOL, use).commit();
    }

    public static boolean readUseNotifyTool(Context context) {
        // Defaults to true, so the notify tool is treated as in use until false is saved.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_USE_NOTIFY_TOOL, true);
    }

    public static Long getCleanTime(Context context) {
        // Seconds-based stamp written by setCleanTime; 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(CLEAN_TIME, 0);
    }

    public static void setCleanCDTime_1(Context context) {
        // First of two independent clean cooldown stamps, both in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(CLEAN_CD_TIME_1, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getCleanCDTime_1(Context context) {
        // Returns 0 until setCleanCDTime_1 has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(CLEAN_CD_TIME_1, 0);
    }

    public static void setCleanCDTime_2(Context context) {
        // Second clean cooldown stamp, kept apart from the first so each can be checked against
        // its own interval.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(CLEAN_CD_TIME_2, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getCleanCDTime_2(Context context) {
        // Returns 0 until setCleanCDTime_2 has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(CLEAN_CD_TIME_2, 0);
    }

    public static void setCleanCounts(Context context) {
        // Same read, add one, write and milestone scheme as setSecurityCounts, sending
        // clean_times_ events instead.
        int counts = getCleanCounts(context);
        counts++;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(CLEAN_COUNTS, counts)
                .apply();
        // 功能使用记次
        if (counts == 5) {
            TrackEvent.sendEvent(context, "clean_times_5");
        } else if (counts == 10) {
            TrackEvent.sendEvent(context, "clean_times_10");
        } else if (counts == 15) {
            TrackEvent.sendEvent(context, "clean_times_15");
        } else if (counts == 20) {
            TrackEvent.sendEvent(context, "clean_times_20");
        } else if (counts == 30) {
            TrackEvent.sendEvent(context, "clean_times_30");
        } else if (counts == 40) {
            TrackEvent.sendEvent(context, "clean_times_40");
        } else if (counts == 50) {
            TrackEvent.sendEvent(context, "clean_times_50");
        }
    }

    public static int getCleanCounts(Context context) {
        // Zero until the first setCleanCounts call.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(CLEAN_COUNTS, 0);
    }

    public static void setCleanSize(Context context, long cleanSize) {
        // Adds to the running total instead of replacing it. With 100 stored, a call with 50
        // stores 150, and a negative argument lowers the total.
        long size = cleanSize + getCleanSize(context);
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(CLEAN_SIZE, size)
                .apply();
    }

    public static long getCleanSize(Context context) {
        // Running total built by setCleanSize; 0 when nothing has been added.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(CLEAN_SIZE, 0);
    }

    public static void setBoostSwitch(Context context, boolean setSecuritySwitch) {
        // Writes BOOST_SWITCH, whatever the parameter name suggests.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, BOOST_SWITCH, setSecuritySwitch);
    }

    public static boolean getBoostSwitch(Context context) {
        // Defaults to true.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(BOOST_SWITCH, true);
    }

    public static void setBoostTime(Context context) {
        // Last boost time in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(BOOST_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getBoostTime(Context context) {
        // Returns 0 until setBoostTime has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(BOOST_TIME, 0);
    }

    public static void setBoostCDTime(Context context) {
        // First boost cooldown stamp in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(BOOST_CD_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getBoostCDTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(BOOST_CD_TIME, 0);
    }

    public static void setBoostCD2Time(Context context) {
        // Second boost cooldown stamp, separate from BOOST_CD_TIME.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(BOOST_CD_2_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getBoostCD2Time(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(BOOST_CD_2_TIME, 0);
    }

    public static void setBoostCounts(Context context) {
        // Counter with boost_times_ milestone events at 5, 10, 15, 20, 30, 40 and 50; the stored
        // value is written before the event is sent.
        int counts = getBoostCounts(context);
        counts++;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(BOOST_COUNTS, counts)
                .apply();
        // 功能使用记次
        if (counts == 5) {
            TrackEvent.sendEvent(context, "boost_times_5");
        } else if (counts == 10) {
            TrackEvent.sendEvent(context, "boost_times_10");
        } else if (counts == 15) {
            TrackEvent.sendEvent(context, "boost_times_15");
        } else if (counts == 20) {
            TrackEvent.sendEvent(context, "boost_times_20");
        } else if (counts == 30) {
            TrackEvent.sendEvent(context, "boost_times_30");
        } else if (counts == 40) {
            TrackEvent.sendEvent(context, "boost_times_40");
        } else if (counts == 50) {
            TrackEvent.sendEvent(context, "boost_times_50");
        }
    }

    public static int getBoostCounts(Context context) {
        // Zero until the first setBoostCounts call.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(BOOST_COUNTS, 0);
    }

    public static void setBatterySwitch(Context context, boolean setValue) {
        // Writes the battery switch; the reader defaults to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, BATTERY_SWITCH, setValue);
    }

    public static boolean getBatterySwitch(Context context) {
        // Returns true when the switch was never written.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(BATTERY_SWITCH, true);
    }

    public static void setCpuSwitch(Context context, boolean setValue) {
        // Writes the CPU switch; the reader defaults to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, CPU_SWITCH, setValue);
    }

    public static boolean getCpuSwitch(Context context) {
        // Returns true when the switch was never written.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(CPU_SWITCH, true);
    }

    public static void setBatteryTime(Context context) {
        // Last battery run time in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(BATTERY_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getBatteryTime(Context context) {
        // Returns 0 until setBatteryTime has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(BATTERY_TIME, 0);
    }

    public static void setBatteryCDTime(Context context) {
        // Battery cooldown stamp in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(BATTERY_CD_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getBatteryCDTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(BATTERY_CD_TIME, 0);
    }

    public static void setBatteryCounts(Context context) {
        // 功能使用记次
        int counts = getBatteryCounts(context);
        counts++;
        // Stored before the milestone check, so the count is kept even when no event is sent.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(BATTERY_COUNTS, counts)
                .apply();
        // battery_times_ events fire only on exact milestone counts, at most once each as the
        // counter climbs.
        if (counts == 5) {
            TrackEvent.sendEvent(context, "battery_times_5");
        } else if (counts == 10) {
            TrackEvent.sendEvent(context, "battery_times_10");
        } else if (counts == 15) {
            TrackEvent.sendEvent(context, "battery_times_15");
        } else if (counts == 20) {
            TrackEvent.sendEvent(context, "battery_times_20");
        } else if (counts == 30) {
            TrackEvent.sendEvent(context, "battery_times_30");
        } else if (counts == 40) {
            TrackEvent.sendEvent(context, "battery_times_40");
        } else if (counts == 50) {
            TrackEvent.sendEvent(context, "battery_times_50");
        }

    }

    public static int getBatteryCounts(Context context) {
        // Zero until the first setBatteryCounts call.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(BATTERY_COUNTS, 0);
    }

    public static void setCpuTime(Context context) {
        // Last CPU run time in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(CPU_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getCpuTime(Context context) {
        // Returns 0 until setCpuTime has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(CPU_TIME, 0);
    }

    public static void setCpuCDTime(Context context) {
        // CPU cooldown stamp in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(CPU_CD_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getCpuCDTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(CPU_CD_TIME, 0);
    }

    public static void setCpuCounts(Context context) {
        // 功能使用记次
        int counts = getCpuCounts(context);
        counts++;
        // Same increment-then-milestone pattern as the other counters, sending cpu_times_ events.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(CPU_COUNTS, counts)
                .apply();
        if (counts == 5) {
            TrackEvent.sendEvent(context, "cpu_times_5");
        } else if (counts == 10) {
            TrackEvent.sendEvent(context, "cpu_times_10");
        } else if (counts == 15) {
            TrackEvent.sendEvent(context, "cpu_times_15");
        } else if (counts == 20) {
            TrackEvent.sendEvent(context, "cpu_times_20");
        } else if (counts == 30) {
            TrackEvent.sendEvent(context, "cpu_times_30");
        } else if (counts == 40) {
            TrackEvent.sendEvent(context, "cpu_times_40");
        } else if (counts == 50) {
            TrackEvent.sendEvent(context, "cpu_times_50");
        }

    }

    public static int getCpuCounts(Context context) {
        // Zero until the first setCpuCounts call.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(CPU_COUNTS, 0);
    }

    public static void setEndAlarmTime(Context context, int setValue) {
        // Stores the caller's int unchanged; there is no range check.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(END_ALARM_TIME, setValue)
                .apply();
    }

    public static int getEndAlarmTime(Context context) {
        // Returns 1320 when nothing has been stored.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(END_ALARM_TIME, 1320);
    }

    public static void setStartAlarmTime(Context context, int setValue) {
        // Stores the caller's int unchanged.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(START_ALARM_TIME, setValue)
                .apply();
    }

    public static int getStartAlarmTime(Context context) {
        // Returns 0 when nothing has been stored.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(START_ALARM_TIME, 0);
    }

    public static void updateUninstallCdTime(Context context, long value) {
        // Stores whatever long the caller passes; its unit is set by the caller, not computed
        // here.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(UNINSTALL_CD_TIME, value)
                .apply();
    }

    public static long getUninstallCdTime(Context context) {
        // Returns 0 when never updated.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(UNINSTALL_CD_TIME, 0);
    }

    public static void setComingAlarmTime(Context context, long comingTime) {
        // Caller-supplied value; it is stored next to COMING_SYSTEM_TIME, which
        // setComingSystemTime writes separately.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(COMING_ALARM_TIME, comingTime)
                .apply();
    }

    public static long getComingAlarmTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(COMING_ALARM_TIME, 0);
    }

    public static void setComingSystemTime(Context context, long systemTime) {
        // Caller-supplied value kept under its own key.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(COMING_SYSTEM_TIME, systemTime)
                .apply();
    }

    public static long getComingSystemTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(COMING_SYSTEM_TIME, 0);
    }

    public static void setFinishCounts(Context context) {
        // getFinishCounts is evaluated while the editor is being built, so the stored value plus
        // one is written. No event is sent.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(FINISH_COUNTS, getFinishCounts(context) + 1)
                .apply();
    }

    public static int getFinishCounts(Context context) {
        // Zero until the first setFinishCounts call.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(FINISH_COUNTS, 0);
    }

    public static void setExitCounts(Context context) {
        // Adds one to the stored exit count, starting from 0.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(APP_EXIT_COUNTS, getExitCounts(context) + 1)
                .apply();
    }

    public static int getExitCounts(Context context) {
        // Zero until the first setExitCounts call.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(APP_EXIT_COUNTS, 0);
    }

    public static void set20MInstallSwitch(Context context, boolean enable) {
        // Install switches are stored in SP_NAME through the shared boolean helper.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, INSTALL_20M, enable);
    }

    public static boolean get20MInstallSwitch(Context context) {
        // Defaults to true.
        boolean enbale = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(INSTALL_20M, true);
        return enbale;
    }

    public static void set24HInstallSwitch(Context context, boolean enable) {
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, INSTALL_24H, enable);
    }

    public static boolean get24HInstallSwitch(Context context) {
        // Defaults to true.
        boolean enbale = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(INSTALL_24H, true);
        return enbale;
    }

    public static void set3DInstallSwitch(Context context, boolean enable) {
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, INSTALL_3D, enable);
    }

    public static boolean get3DInstallSwitch(Context context) {
        // Defaults to true.
        boolean enbale = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(INSTALL_3D, true);
        return enbale;
    }


    public static void set7DInstallSwitch(Context context, boolean enable) {
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, INSTALL_7D, enable);
    }

    public static boolean get7DInstallSwitch(Context context) {
        // Defaults to true.
        boolean enbale = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(INSTALL_7D, true);
        return enbale;
    }

    public static long readFirstOpenTime(Context context) {
        // Uses -1, not 0, as the default, so an unset first-open time can be told apart from a
        // stored zero.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(KEY_FIRST_OPEN_TIME, -1);
    }

    public static void saveGuideRatingLastShowTime(Context context, long lastShowTime) {
        // Caller chooses the unit of lastShowTime; it is stored unchanged.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_GUIDE_RATING_LAST_SHOW_TIME, lastShowTime)
                .apply();
    }

    public static long readGuideRatingLastShowTime(Context context) {
        // Returns 0 when the rating guide time was never saved.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_GUIDE_RATING_LAST_SHOW_TIME, 0);
    }

    public static boolean getShowCleanIconTips(Context context) {
        // Clean icon tip defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(IS_SHOW_CLEAN_ICON_TIPS, false);
    }

    public static void updateShowCleanIconTips(Context context, boolean isshow) {
        // Overwrites the flag with the given value; it is not a one-way flag.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, IS_SHOW_CLEAN_ICON_TIPS, isshow);
    }

    public static boolean getShowBoostIconTips(Context context) {
        // Boost icon tip defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(IS_SHOW_BOOST_ICON_TIPS, false);
    }

    public static void updateShowBoostIconTips(Context context, boolean isshow) {
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, IS_SHOW_BOOST_ICON_TIPS, isshow);
    }




    public static void setNotificationToggle(Context context, boolean notificationToggle) {
        // Notification toggle is read with a default of true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, NOTIFICATION_TOGGLE, notificationToggle);
    }

    public static boolean getNotificationToggle(Context context) {
        // Returns true until the toggle is turned off.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(NOTIFICATION_TOGGLE, true);
    }

    public static void setDeepOptimizeToggle(Context context, boolean deepOptimizeToggle) {
        // Stored under the private key DEEP_OPTIMIZE_TOGGLE.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, DEEP_OPTIMIZE_TOGGLE, deepOptimizeToggle);
    }

    public static boolean getDeepOptimizeToggle(Context context) {
        // Defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(DEEP_OPTIMIZE_TOGGLE, false);
    }

    public static void setIsSendStorageLowEvent(Context context, Boolean isSend) {
        // The Boolean parameter is unboxed for putBoolean, so passing null throws
        // NullPointerException.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(IS_SEND_STORAGE_LOW_EVENT, isSend)
                .apply();

    }

    public static Boolean getIsSendStorageLowEvent(Context context) {
        // Boxed return type, but never null since getBoolean supplies false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(IS_SEND_STORAGE_LOW_EVENT, false);

    }

    public static void setIsSendMemoryLow4GEvent(Context context, Boolean isSend) {
        // As with setIsSendStorageLowEvent, a null Boolean throws when unboxed.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(IS_SEND_MEMORY_LOW_4G_EVENT, isSend)
                .apply();
    }

    public static Boolean getIsSendMemoryLow4GEvent(Context context) {
        // Never null; defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(IS_SEND_MEMORY_LOW_4G_EVENT, false);
    }

    // 使用时间
    public static void setSendActiveUsedAppTodayTime(Context context, long curtime) {
        // Caller-supplied time stored under DAY_APP_SEND_USED without conversion.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(DAY_APP_SEND_USED, curtime)
                .apply();
    }

    public static long getSendActiveUsedAppTodayTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(DAY_APP_SEND_USED, 0);
    }

    public static void setChargeImproveGuideShouldShow(Context context, boolean isshow) {
        // Writes the guide flag; the reader defaults to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, CHARGING_IMPROVER_GUIDE_SWITCH, isshow);
    }

    public static boolean getChargImproveShouldShow(Context context) {
        // Returns true until false is saved.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(CHARGING_IMPROVER_GUIDE_SWITCH, true);
    }

    public static void setChargingImproverGuideCDTime(Context context) {
        // Charging improver guide cooldown stamp in seconds.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(GUIDE_CHAIGING_IMPROVER_CD_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static Long getChargingImproverGuideCDTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(GUIDE_CHAIGING_IMPROVER_CD_TIME, 0);
    }

    public static void setChargingImproverGuideCount(Context context, int count) {
        // Stores an absolute count, so callers must read, add one and pass the result themselves.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(GUIDE_CHAIGING_IMPROVER_COUNT, count)
                .apply();
    }

    public static int getChargingImproverGuideCount(Context context) {
        // Zero when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(GUIDE_CHAIGING_IMPROVER_COUNT, 0);
    }

    public static void setChargingImproverVisableSwitch(Context context, boolean isVisible) {
        // Visible switch; the reader defaults to false.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, CHARGING_IMPROVER_VISIBLE_SWITCH, isVisible);
    }

    public static boolean getChargingImproverVisableSwitch(Context context) {
        // Returns false until set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(CHARGING_IMPROVER_VISIBLE_SWITCH, false);
    }

    public static void setChargingImproverSwitch(Context context, boolean setSecuritySwitch) {
        // Writes CHARGING_IMPROVER_SWITCH despite the parameter name.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, CHARGING_IMPROVER_SWITCH, setSecuritySwitch);
    }

    public static boolean getChargingImproverSwitch(Context context) {
        // Defaults to true, unlike the visible switch just above.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(CHARGING_IMPROVER_SWITCH, true);
    }

    public static void setBoostTimesOneday(Context context, int boostTimesOneday) {
        // Absolute daily count supplied by the caller.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(BOOST_TIMES_ONEDAY, boostTimesOneday)
                .apply();
    }

    public static int getBoostTimesOneday(Context context) {
        // Zero when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(BOOST_TIMES_ONEDAY, 0);
    }

    public static void setMemoryOver80TimesOneday(Context context, int memoryOver80TimesOneday) {
        // Absolute count supplied by the caller.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(MEMORY_OVER_80_TIMES_ONEDAY, memoryOver80TimesOneday)
                .apply();
    }

    public static int getMemoryOver80TimesOneday(Context context) {
        // Zero when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(MEMORY_OVER_80_TIMES_ONEDAY, 0);
    }

    public static void setCleanTimesOneday(Context context, int cleanTimesOneday) {
        // Absolute count supplied by the caller.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(CLEAN_TIMES_ONEDAY, cleanTimesOneday)
                .apply();
    }

    public static int getCleanTimesOneday(Context context) {
        // Zero when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(CLEAN_TIMES_ONEDAY, 0);
    }

    @Deprecated
    public static void saveIsShowedFirstOneKeyBoostGuide(Context context) {
        // One-way flag; it only ever writes true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, KEY_FIRST_ONE_KEY_BOOST_GUIDE, true);
    }

    @Deprecated
    public static boolean readIsShowedFirstOneKeyBoostGuide(Context context) {
        // False until the deprecated saver has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(KEY_FIRST_ONE_KEY_BOOST_GUIDE, false);
    }

    public static void setLastCleanTime(Context context, long lastCleanTime) {
        // Caller-supplied time, stored as is.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(LAST_CLEAN_TIME, lastCleanTime)
                .apply();
    }

    public static long getLastCleanTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_CLEAN_TIME, 0);
    }

    public static void setLastBoostTime(Context context, long lastBoostTime) {
        // Caller-supplied time, stored as is.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(LAST_BOOST_TIME, lastBoostTime)
                .apply();
    }

    public static long getLastBoostTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_BOOST_TIME, 0);
    }

    public static void setLastMemoryOver80Time(Context context, long lastMemoryOver80Time) {
        // Caller-supplied time, stored as is.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(LAST_MEMORY_OVER_80_TIME, lastMemoryOver80Time)
                .apply();
    }

    public static long getLastMemoryOver80Time(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_MEMORY_OVER_80_TIME, 0);
    }

    public static void updateLastCheckoutTime(Context context) {
        // Stores milliseconds, not seconds like most stamps written here. Comparing it with a
        // value from currentTimeMillis()/1000 would be off by a factor of 1000.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(LAST_CHECK_PUSH_TIME, System.currentTimeMillis())
                .apply();
    }

    public static long getLastCheckPushTime(Context context) {
        // Returns the millisecond stamp, or 0 when never updated.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_CHECK_PUSH_TIME, 0);
    }

    /**
     * Overwrites the value with the current time in seconds each time it is called. The
     * stored value is the time of the last call, and getInstalledTime returns 0 until the first
     * one.
     */
    public static void setInstalledTime(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(ACTIVE_DAY_TIME, System.currentTimeMillis() / 1000)
                .apply();
    }

    public static long getInstalledTime(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(ACTIVE_DAY_TIME, 0);
    }

    public static void updateDayCode(Context context, int code) {
        // Overwrites the stored day code with the caller's int.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(ACTIVE_DAY_CODE, code)
                .apply();
    }

    public static int getDayCode(Context context) {
        // Defaults to 1 rather than 0.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(ACTIVE_DAY_CODE, 1);
    }

    public static void setHasUseBigFileFunction(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_USE_BIG_FILE, true);
    }

    public static boolean hasUseBigFileFunction(Context context) {
        // False until setHasUseBigFileFunction has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(HAS_USE_BIG_FILE, false);
    }

    public static void setHasUseSimiPhotoFunction(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_USE_SIMI_PHOTO, true);
    }

    public static boolean hasUseSimiPhotoFunction(Context context) {
        // False until setHasUseSimiPhotoFunction has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(HAS_USE_SIMI_PHOTO, false);
    }

    public static void setHasSend2ActiveEvent(Context context, boolean statue) {
        // Unlike most "has" flags, this setter takes a value, so it can also be reset to false.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, SEND_2ACTIVE_DAY, statue);
    }

    public static boolean isSend2ActiveEvent(Context context) {
        // Defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(SEND_2ACTIVE_DAY, false);
    }

    public static void setHasSend8ActiveEvent(Context context, boolean statue) {
        // Takes a value, so it can be set back to false.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, SEND_8ACTIVE_DAY, statue);
    }

    public static boolean isSend8ActiveEvent(Context context) {
        // Defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(SEND_8ACTIVE_DAY, false);
    }

    public static void setHasSend31ActiveEvent(Context context, boolean statue) {
        // Takes a value, so it can be set back to false.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, SEND_31ACTIVE_DAY, statue);
    }

    public static boolean isSend31ActiveEvent(Context context) {
        // Defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(SEND_31ACTIVE_DAY, false);
    }

    public static void setTodoClick(Context context) {
        // Goes through getSharedPreferences(Context), so it lands in SP_SETTING_NAME, not SP_NAME.
        getSharedPreferences(context).edit().putBoolean(BUYER_TODO_1CLICK, true).apply();
    }

    public static boolean hasTodoClick(Context context) {
        // Reads SP_SETTING_NAME; false until setTodoClick has run.
        return getSharedPreferences(context).getBoolean(BUYER_TODO_1CLICK, false);
    }


    public static void setShowResult(Context context) {
        // Stored in SP_SETTING_NAME like BUYER_TODO_1CLICK.
        getSharedPreferences(context).edit().putBoolean(BUYER_RESULT_1TIME, true).apply();
    }

    public static boolean hasShowResult(Context context) {
        // False until setShowResult has run.
        return getSharedPreferences(context).getBoolean(BUYER_RESULT_1TIME, false);
    }

    public static void saveFirstOpenRandomValue(Context context, int random) {
        // Stores the caller's int unchanged; the group checks below compare it with 0, 1 and 2.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(FIRST_OPEN_RANDOM_VALUE, random)
                .apply();
    }

    public static int getFirstOpenRandomValue(Context context) {
        // -1 means no value has been saved, which matches none of the groups.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(FIRST_OPEN_RANDOM_VALUE, -1);
    }

    public static boolean isGroupA(Context context) {
        // True only for a stored 0. With nothing stored the -1 default makes all three group
        // checks false, and so does any value outside 0 to 2.
        return getFirstOpenRandomValue(context) == 0;
    }

    public static boolean isGroupB(Context context) {
        // True only for a stored 1.
        return getFirstOpenRandomValue(context) == 1;
    }

    public static boolean isGroupC(Context context) {
        // True only for a stored 2.
        return getFirstOpenRandomValue(context) == 2;
    }

    public static void saveCurrentCpuTemp(Context context, float temp) {
        // Null Context is ignored here, unlike most setters in this class.
        if (context != null) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putFloat(CURRENT_CPU_TEMP, temp).apply();
        }
    }

    public static float getCurrentCpuTempFloat(Context context) {
        // Throws on a null Context, since there is no guard like the one in the saver.
        float temp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getFloat(CURRENT_CPU_TEMP, 0);
        // A cached 0 is treated as "no value", so an exact 0.0 reading is never returned from the
        // cache.
        if (temp == 0) {
            // Falls back to CleanToolUtils.getCpuTemperature() without writing the result back, so
            // each call repeats the fallback until a value is saved.
            temp = CleanToolUtils.getCpuTemperature();
        }
        return temp;
    }

    public static void setTempUnitIsC(Context context, boolean isC) {
        // Stores the user's unit choice, which overrides the computed default below.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, TEMP_UNIT_IS_C, isC);
    }

    public static boolean isTempUnitC(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(TEMP_UNIT_IS_C, !CleanToolUtils.isUS(context));
    }

    /**
     * Returns the cached temperature as whole degrees followed by "℃", or converted and followed
     * by "℉" when the user chose Fahrenheit in Settings. The float is cast to int, which
     * truncates: 41.8 becomes "41℃", and -3.7 becomes -3.
     */
    public static String getCurrentCpuTemp(Context context) {
        // Truncated to int before the zero check, so a cached value such as 0.4 becomes 0 and also
        // triggers the live reading.
        int temp = (int) context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getFloat(CURRENT_CPU_TEMP, 0);
        if (temp == 0) {
            temp = (int) CleanToolUtils.getCpuTemperature();
        }
        new DecimalFormat("#.0");
        // Celsius is the starting unit because the cached value is treated as degrees Celsius.
        String unit = "℃";
        // Uses isTempUnitC, so with no stored choice the unit follows the CleanToolUtils.isUS
        // default.
        if (!isTempUnitC(context)) {
            // Converts the already-truncated Celsius integer, then truncates the converted value
            // again.
            temp = (int) CleanToolUtils.celsius2Fahrenheit(temp);
            unit = "℉";
        }
        String temptext;
        try {
            // Plain concatenation; if it throws, the catch falls back to
            // LogMessageBuilder.formatWithUnit with the same value and unit.
            temptext = temp + unit;
        } catch (Exception e) {
            temptext = LogMessageBuilder.formatWithUnit(temp, unit);
        }
        return temptext;
    }

    @Deprecated
    public static void saveIsWaitingSetDefaultResult(Context context, boolean isWaiting) {
        // Deprecated setter that still writes KEY_WAIT_SET_DEFAULT_RESULT.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, KEY_WAIT_SET_DEFAULT_RESULT, isWaiting);
    }

    @Deprecated
    public static boolean readIsWaitingSetDefaultResult(Context context) {
        // Defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_WAIT_SET_DEFAULT_RESULT, false);
    }

    public static void setTakeOverNotifcatioin(Context context, boolean takeover) {
        // Null Context is skipped, but isTakeOverNotification below has no such guard.
        if (context != null) {
            CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, TAKE_OVER_NOTIFICATION, takeover);
        }
    }

    public static boolean isTakeOverNotification(Context context) {

        // Defaults to false.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(TAKE_OVER_NOTIFICATION, false);
    }


    public static void updateFinishAppLockShowCounts(Context context) {
        // Adds one to the stored count, starting from 0.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(GUIDEFINISH_APPLOCK_SHOWCOUNT, getFinishAppLockShowCounts(context) + 1)
                .apply();
    }

    public static int getFinishAppLockShowCounts(Context context) {
        // Zero until the first update.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getInt(GUIDEFINISH_APPLOCK_SHOWCOUNT, 0);
    }

    public static void setShowNotificationGuide(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, FINISH_GUIDE_NOTIFICATION_GUIDE_SHOW, true);
    }

    public static boolean hasShowNotificationGuide(Context context) {
        // False until setShowNotificationGuide has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(FINISH_GUIDE_NOTIFICATION_GUIDE_SHOW, false);
    }

    public static boolean needShowWhiteListGuide(Context context) {
        // Defaults to true, so the guide is due until setNeedShowWhiteListGuide runs.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(CAN_SHOW_WHITELIST_GUIDE, true);
    }

    public static void setNeedShowWhiteListGuide(Context context) {
        // Writes false despite the name, which turns needShowWhiteListGuide off for good within
        // this class.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, CAN_SHOW_WHITELIST_GUIDE, false);
    }

    /**
     * The two keys meant for getWhiteList and setWhiteList; each holds a separate string set.
     */
    public static final String BOOST_WHITE_LIST = "boost_white_list";
    public static final String CLEAN_WHITE_LIST = "clean_white_list";

    /**
     * The packages of the whitelist stored under key (BOOST_WHITE_LIST or CLEAN_WHITE_LIST), as a
     * copy the caller may change.
     */
    public static Set<String> getWhiteList(Context context, String key) {
        // SharedPreferences forbids changing the set returned by getStringSet, so it is copied
        // into a new HashSet. An absent key yields an empty set.
        return new HashSet<>(context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getStringSet(key, new HashSet<String>()));
    }

    public static void setWhiteList(Context context, String key, Set<String> packages) {
        // Replaces the whole set under key; to add or remove one package, edit a set from
        // getWhiteList and pass it back.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet(key, packages)
                .apply();
    }

    public static void setPixalateBlockThreshold(Context context, String blockThreshold) {
        // Kept as a String, while the impression threshold beside it is a float.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(PIXALATE_BLOCK_THRESHOLD, blockThreshold)
                .apply();
    }


    public static void setPixalateImpThreshold(Context context, float impThreshold) {
        // Float value, stored as given.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putFloat(PIXALATE_IMP_THRESHOLD, impThreshold)
                .apply();
    }

    public static float getPixalateImpThreshold(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getFloat(PIXALATE_IMP_THRESHOLD, 0);
    }

    public static void setLastPixalateRequestTime(Context context, long lastRequestTime) {
        // Caller-supplied time, stored as is.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putLong(LAST_PIXALATE_REQUEST_TIME, lastRequestTime)
                .apply();
    }

    public static long getLastPixalateRequestTime(Context context) {
        // Returns 0 when never set.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(LAST_PIXALATE_REQUEST_TIME, 0);
    }

    /**
     * 设置支付码
     * @param context context
     * @param sku_id sku_id
     */
    public static void setPaySkuId(Context context, String sku_id) {
        // Passing null to putString removes the entry, after which getPaySkuId returns the empty
        // default.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(PAY_SKU_ID, sku_id)
                .apply();
    }

    public static String getPaySkuId(Context context){
        // Returns an empty string when no SKU id is stored.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(PAY_SKU_ID, "");
    }

    public static int getExitDialogShowCount(Context context) {
        // Zero when never saved.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(EXIT_DIALOG_SHOW_COUNT, 0);
    }

    public static void saveExitDialogShowCount(Context context, int count) {
        // Absolute count; callers add one themselves.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putInt(EXIT_DIALOG_SHOW_COUNT, count)
                .apply();
    }

    public static void setExitShowDayCode(Context context, long currentTime) {
        // CleanToolUtils turns the time into a day code; each distinct code gets its own key under
        // EXIT_SHOW_DAYCODE_PREFIX.
        String dayDode = CleanToolUtils.getDayCode(currentTime);
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(EXIT_SHOW_DAYCODE_PREFIX + dayDode, true)
                .apply();
    }

    public static boolean isShowExitByDayCode(Context context, long currentTime) {
        // True only if setExitShowDayCode was called with a time that maps to the same day code.
        String dayDode = CleanToolUtils.getDayCode(currentTime);
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(EXIT_SHOW_DAYCODE_PREFIX + dayDode, false);
    }

    public static boolean hasNotificationOpend(Context context) {
        // False until setNotificationHasOpend has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(HAS_NOTIFICATION_OPENED, false);
    }

    public static void setNotificationHasOpend(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_NOTIFICATION_OPENED, true);
    }

    public static boolean hasOpenAppLocker(Context context) {
        // False until setHasOpenAppLocker has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(HAS_OPEN_APPLOCKER, false);
    }

    public static void setHasOpenAppLocker(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_OPEN_APPLOCKER, true);
    }

    public static boolean getAppLockGuideActive(Context context) {
        // False until setAppLockGuideActive has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(IS_APPLOCK_GUIDE_ACTIVE, false);
    }

    public static void setAppLockGuideActive(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, IS_APPLOCK_GUIDE_ACTIVE, true);
    }

    public static boolean hasShowEvaluationDialog(Context context) {
        // False until setHasShowEvaluationDialog has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(HAS_SHOW_EVALUATION_DIALOG, false);
    }

    public static void setHasShowEvaluationDialog(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_SHOW_EVALUATION_DIALOG, true);
    }

    public static boolean hasShowPermissionGuide(Context context) {
        // False until setHasShowPermissionGuide has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
                getBoolean(HAS_SHOW_PERMISSION_GUIDE, false);
    }

    public static void setHasShowPermissionGuide(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_SHOW_PERMISSION_GUIDE, true);
    }

    public static void savePrice(Context context, String key, String price) {
        // The caller-chosen key shares the SP_NAME file with every other key here, so it must not
        // reuse one of their strings. Unlike readPrice, there is no null or empty check.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, price)
                .apply();
    }

    public static String readPrice(Context context, String key) {
        // Returns an empty string for a null Context or an empty or null key, without touching
        // preferences.
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        // Also returns an empty string when the key has no stored price.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }


    public static void setHasClickSetting(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_CLICK_SETTING, true);

    }

    public static boolean hasClickSetting(Context context) {
        // False until setHasClickSetting has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(HAS_CLICK_SETTING, false);
    }

    public static void setHasClickDeepOptimize(Context context) {
        // One-way flag set to true.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, HAS_CLICK_DEEP_OPTIMIZE, true);
    }

    public static boolean hasClickDeepOptimize(Context context) {
        // False until setHasClickDeepOptimize has run.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(HAS_CLICK_DEEP_OPTIMIZE, false);
    }


    /**
     * Stored key string is the constant's own name.
     */
    public static final String KEY_SHOULD_SHOW_GUIDE_RATING = "KEY_SHOULD_SHOW_GUIDE_RATING";

    public static void saveShouldShowGuideRating(Context context, boolean shouldShow) {
        // Takes a value, so the rating guide can be turned back on as well as off.
        CommonUtils.AppUtils.putBoolean(context, SP_NAME, 0, KEY_SHOULD_SHOW_GUIDE_RATING, shouldShow);
    }

    public static boolean readShouldShowGuideRating(Context context) {
        // Defaults to true, so the rating guide is due until false is saved.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SHOULD_SHOW_GUIDE_RATING, true);
    }
}
