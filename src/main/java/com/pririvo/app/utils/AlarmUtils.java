/*
 * Schedules one exact wake-up alarm that broadcasts to AlarmReceiver, and checks whether the
 * current time of day falls inside a stored reminder window. setAlerm stores both target times in
 * Preferences and then hands the elapsed-realtime target to AlarmManager. initFirstTime feeds it
 * targets two minutes ahead.
 */
package com.pririvo.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.receiver.AlarmReceiver;

import java.util.Calendar;

public class AlarmUtils {
    public static void initFirstTime(Context context) {
        // Both clocks move forward by the same 120,000 ms. The wall-clock value is only stored,
        // while the elapsed-realtime value drives the alarm, so changes to the clock do not shift
        // it.
        long time = System.currentTimeMillis() + 1000 * 60 * 2;
        long timeSystem = SystemClock.elapsedRealtime() + 1000 * 60 * 2;
        setAlerm(context, time, timeSystem);
    }

    public static boolean isReminderTime(Context context) {

        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);
        // Minutes since midnight, e.g. 14:30 gives 870. The check below includes both ends, so the
        // start and end minutes themselves count.
        int nowTime = nowHour * 60 + nowMinute;

        int startTime = Preferences.getStartAlarmTime(context);
        int endTime = Preferences.getEndAlarmTime(context);

        return (nowTime >= startTime && nowTime <= endTime);
    }

    public static void setAlerm(Context context, long timeSystem, long timeElapsed) {
        Preferences.setComingSystemTime(context, timeSystem);
        Preferences.setComingAlarmTime(context, timeElapsed);

        AlarmManager alarmMgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.pririvo.oneboost");
        // Each call uses the same target class, action and request code 0, so FLAG_UPDATE_CURRENT
        // reuses one PendingIntent. The new alarm then replaces any earlier one instead of adding
        // another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // AlarmManager.ELAPSED_REALTIME_WAKEUP 设置的闹钟类型，当设备处于休眠状态，还能准时唤醒
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timeElapsed, pendingIntent);
        } else {
            alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timeElapsed, pendingIntent);
        }
    }
}
