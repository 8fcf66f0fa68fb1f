/*
 * Null-tolerant substring checks, and two matchers that decide whether a label reads like a stop
 * button or like an OK/confirm button. The matchers use case-insensitive English words, fixed
 * Chinese literals and localized string resources.
 */
package com.pririvo.cleaner.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valrinor.filemanager.R;

public class StringUtils {

	/**
	 * A null string gives false, but sub must not be null, because String.contains throws
	 * NullPointerException on a null argument.
	 */
	public static boolean contains(String string, String sub) {
		return (string != null && string.contains(sub));
	}

	public static boolean containsIgnoreCase(String string, String sub) {
		// Lower-cases both strings with the default locale before matching. For example, "FORCE
		// STOP" and "stop" gives true.
		return (string != null && sub != null) && string.toLowerCase().contains(sub.toLowerCase());
	}

	public static boolean isContainsStop(Context context, String name) {
		if (context == null || TextUtils.isEmpty(name)) {
			return false;
		}
		// The localized force-stop resource is matched here as well as in isContainsSureStop, so a
		// label carrying that text passes both checks.
		boolean isContained = StringUtils.containsIgnoreCase(name, "stop")
				|| StringUtils.contains(name, "停止")
				|| StringUtils.contains(name, "结束")
				|| StringUtils.containsIgnoreCase(name, context.getString(R.string.permission_forcee_stop));
		return isContained;
	}

	public static boolean isContainsSureStop(Context context, String name) {
		if (context == null || TextUtils.isEmpty(name)) {
			return false;
		}
		boolean isContained = StringUtils.contains(name, "确定")
				|| StringUtils.containsIgnoreCase(name, "ok")
				|| StringUtils.containsIgnoreCase(name, context.getString(R.string.permission_forcee_stop))
				|| StringUtils.containsIgnoreCase(name, context.getString(R.string.ok));
		return isContained;
	}


}
