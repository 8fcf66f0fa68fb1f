/*
 * Reports whether this app's own process is in the foreground or visible, by scanning the running
 * app processes for one whose name equals the package name. A null context, a null system service
 * or a null process list all give false.
 */
package com.pririvo.cleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class ProcessStatusUtil {


	/*
	 * 判断当前应用程序处于前台还是后台
	 */
	public static boolean isForeground(Context context) {

		if (context == null) {
			return false;
		}
		ActivityManager am =
				(ActivityManager) context.getSystemService((Context.ACTIVITY_SERVICE));

		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
		if (runningAppProcessInfos == null) {
			return false;
		}

		boolean isForegroundFlag = false;
		// The loop does not stop at a match, and a true flag is never reset. So any matching
		// process with foreground or visible importance makes the result true.
		for (ActivityManager.RunningAppProcessInfo running : runningAppProcessInfos) {
			if (running == null) {
				continue;
			}
			if (TextUtils.isEmpty(running.processName)) {
				continue;
			}
			if (running.processName.equals(context.getPackageName())) {
				int importance = running.importance;

				if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						|| importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					isForegroundFlag = true;
				}
			}
		}
		// Logs at error level on every call, whatever the result.
		Log.e("gtf", "isForeground: " + isForegroundFlag);
		return isForegroundFlag;

	}
}
