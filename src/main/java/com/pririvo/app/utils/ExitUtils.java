/*
 * Chooses, at most once per day, which exit dialog to show by picking the first feature in a fixed
 * priority order whose last use is old enough.
 */
package com.pririvo.app.utils;

import android.content.Context;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.constant.Constants;

public class ExitUtils {
    /*
     *  1 清理 2. 加速 3. 降温 4. 省电 5.安全 -1不显示
     */
    public static int getExitDialogType(Context context) {
        // The current day is recorded before any threshold is checked, so it is recorded even when
        // no dialog type qualifies.
        if (Preferences.isShowExitByDayCode(context, System.currentTimeMillis())) {
            return -1;
        } else {
            Preferences.setExitShowDayCode(context, System.currentTimeMillis());
        }

        long now = System.currentTimeMillis() / 1000;

        //清理的优先级别是最高的
        if (now - Preferences.getCleanTime(context) >= 30 * 60) {
            return 1;
        }

        //其次是省电
        if (now - Preferences.getBatteryTime(context) >= 30 * 60) {
            return 4;
        }

        //其次是安全
        if (now - Preferences.getSecurityTime(context) >= Constants.ONEDAY) {
            return 5;
        }

        //然后是降温
        if (now - Preferences.getCpuTime(context) >= 30 * 60) {
            return 3;
        }

        //最后是加速
        if (now - Preferences.getBoostTime(context) >= 30 * 60) {
            return 2;
        }

        return -1;
    }
}
