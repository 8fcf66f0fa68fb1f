/*
 * Evaluates reminder rules on a worker thread in a fixed order: high CPU temperature, high memory,
 * boost unused for a day, low battery, and no clean for two days. It acts only on the first rule
 * that matches and then returns. A match posts a notification through NotificationRemindManager on
 * Android 10 and above; on older versions it starts RemindActivity with a reminder_type and
 * updates NotificationUiService. When no rule matches, it counts high-memory samples per day, sets
 * one-time low-storage and under-4-GiB flags, and refreshes the notification UI. All time
 * comparisons use seconds against times stored in Preferences.
 */
package com.pririvo.mvp.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.reminder.NotificationRemindManager;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.activity.RemindActivity;
import com.pririvo.mvp.ui.hiboard.utils.StorageQueryUtil;
import com.pririvo.mvp.ui.notification.NotificationUiService;

public class TimeTickerService extends IntentService {
    /**
     * Spans in seconds, shared with TimeTickerReceiver, which multiplies them by 1000; they are
     * mutable statics, so a change affects both classes.
     */
    public static int ONE_MIN = 60; //60秒
    public static int ONE_HOUR = ONE_MIN * 60; //60分     1小时
    public static int ONE_DAY = ONE_HOUR * 24;     // 1天

    /**
     * The cooldown comparisons in the CPU, memory, battery and clean rules all use THREE_HOUR.
     */
    public int EIGHT_HOUR = ONE_HOUR * 8;  // 8小时
    public int THREE_HOUR = ONE_HOUR * 3;  // 3小时
    public int SIX_HOUR = ONE_HOUR * 6;  // 6小时

    /**
     * A rule fires at a CPU temperature of 40 or more, battery at 32 or less, or memory at 70 or
     * more once the fraction is scaled by 100.
     */
    public int MAX_CPU_TEMP = 40;     //40度
    public int MIN_BATTERY_VALUE = 32;   // 32%
    public int MAX_MERMORY_VALUE = 70;    //70
    public Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // onHandleIntent reads mContext, which is set here before any intent is delivered.
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public TimeTickerService() {
        super("TimeTickService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.d("xzq", "onHandleIntent: ");
        // The intent's extras are not read; every start runs the same rule sequence.
        handleIntent();
    }

    private void handleIntent() {
        // Converted to seconds to match the stored timestamps.
        long current = System.currentTimeMillis()/1000;
        float temperature = CleanToolUtils.getCpuTemperature();

        //判断规则 Cpu 温度>=40
        if (Preferences.getCpuSwitch(mContext) && !(temperature < MAX_CPU_TEMP)
                && (current - Preferences.getCpuCDTime(mContext) >= THREE_HOUR)
                && (current - Preferences.getCpuTime(mContext) >= ONE_HOUR)) {
            try {
                // SDK_INT > P means API 29 or higher. Older versions start the activity from the
                // service, which requires FLAG_ACTIVITY_NEW_TASK.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    NotificationRemindManager.getInstance().pushRemindNotification(mContext,0);
                } else {
                    Intent intent = new Intent(mContext, RemindActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("reminder_type", 0);
                    mContext.startActivity(intent);
                    NotificationUiService.start(mContext, "update", "cpu", true);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return happens even when showing the reminder threw, so this start skips all
            // later rules and the final refresh.
            return;
        }

        //判断规则  内存占用 >= 70
        float memorypercent = CleanToolUtils.memoryPercent(this);

        if (Preferences.getBoostSwitch(mContext)
                && !(memorypercent * 100 < MAX_MERMORY_VALUE)
                && (current - Preferences.getBoostCDTime(mContext) >= THREE_HOUR)) {
            Log.d("Young",":内存占用70 满足BOOST CD Time > 6 Hour");
            // Because this one-hour check is nested, a boost used within the hour makes control
            // fall through to the next rule instead of returning.
            if (current - Preferences.getBoostTime(mContext) >= ONE_HOUR) {
                Log.d("Young",": 距离上一次主动使用BOOST Time > 1hour ");
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        NotificationRemindManager.getInstance().pushRemindNotification(mContext,2);
                    } else {
                        Intent intent = new Intent(mContext, RemindActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("reminder_type", 2);
                        mContext.startActivity(intent);
                        NotificationUiService.start(mContext, "update", "boost", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        //判断规则  上次使用 BOOST 超过 1 天
        if (Preferences.getBoostSwitch(mContext)) {
            // Both the second boost cooldown and the last boost time must be at least a day old;
            // the tracking event is sent before the reminder is shown.
            if ((current - Preferences.getBoostCD2Time(mContext) >= ONE_DAY)
                && (current - Preferences.getBoostTime(mContext) >= ONE_DAY)) {
                TrackEvent.sendSensitivityEvent(mContext, "notice_boost");

                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        NotificationRemindManager.getInstance().pushRemindNotification(mContext,1);
                    } else {
                        Intent intent = new Intent(mContext, RemindActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("reminder_type", 1);
                        mContext.startActivity(intent);
                        NotificationUiService.start(mContext, "update", "boost", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        //判断规则 电池值不大于32
        int batteryValue = batteryValue();
        // Capacity is a percentage, so 32 passes and 33 does not.
        if (Preferences.getBatterySwitch(mContext) && batteryValue <= MIN_BATTERY_VALUE
                && (current - Preferences.getBatteryCDTime(mContext) >= THREE_HOUR)
                && (current - Preferences.getBatteryTime(mContext) >= ONE_HOUR)) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    NotificationRemindManager.getInstance().pushRemindNotification(mContext,4);
                } else {
                    Intent intent = new Intent(mContext, RemindActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("reminder_type", 4);
                    mContext.startActivity(intent);
                    NotificationUiService.start(mContext, "update", "battery", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        //判断规则 两天内未清理
        if (Preferences.getCleanSwitch(mContext)
                && (current - Preferences.getCleanTime(mContext) >= ONE_DAY*2)
                && (current - Preferences.getCleanCDTime_2(mContext) >= THREE_HOUR)) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    NotificationRemindManager.getInstance().pushRemindNotification(mContext,6);
                } else {
                    Intent intent = new Intent(mContext, RemindActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("reminder_type", 6);
                    mContext.startActivity(intent);
                    NotificationUiService.start(mContext, "update", "junk", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }



        // Reached only when no reminder fired. When isNewDay reports a new day, the count resets
        // to 1 and the time is stamped; otherwise the count rises, and the event is sent exactly
        // when it reaches 3, so a fourth sample the same day sends nothing.
        if(CleanToolUtils.memoryPercent(this) >= 0.7F)
        {   // 内存占用率超过70%是是否为超1天，并进行记录
            if(CleanToolUtils.isNewDay(Preferences.getLastMemoryOver80Time(this)))
            {
                Preferences.setLastMemoryOver80Time(this, System.currentTimeMillis());
                Preferences.setMemoryOver80TimesOneday(this, 1);
            }
            else
            {
                int times = Preferences.getMemoryOver80TimesOneday(this);
                times++;
                Preferences.setMemoryOver80TimesOneday(this, times);
                if(times == 3)
                {
                    TrackEvent.sendSensitivityEvent(mContext, "memory_3oneday");
                }
            }
        }

        // Each flag is set once and never cleared here. The storage flag is set when the rate is
        // below 0.3, or NaN since the test is negated. The memory flag is set when total memory is
        // under 4L × 1024³ = 4,294,967,296 bytes, computed in long.
        float storageRate = StorageQueryUtil.queryPercentWithStorageManager(mContext);
        if(!Preferences.getIsSendStorageLowEvent(mContext)){
            if(!(storageRate >= 0.3F)) {
                Preferences.setIsSendStorageLowEvent(mContext,true);
            }
        }
        if(!Preferences.getIsSendMemoryLow4GEvent(mContext)){
            if(CleanToolUtils.totalMemory(this) < 4L * 1024 * 1024 * 1024){
                Preferences.setIsSendMemoryLow4GEvent(mContext,true);
            }
        }

        // Runs only on the path where no rule returned early.
        NotificationUiService.start(this,"update");

    }


    @SuppressLint("WrongConstant")
    public int batteryValue() {
        BatteryManager manager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        // A property the device cannot supply comes back as Integer.MIN_VALUE, which also passes
        // the ≤ 32 battery test.
        int currentLevel = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return currentLevel;
    }
}
