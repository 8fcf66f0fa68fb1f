/*
 * Static, globally shared string for what the scan is on now, with a setter and a getter, so every
 * caller sees the last value set.
 */
package com.soldedor.task;

public class CleanStatus {
	public static  String scanNowString="";

	public static void setScanNowString(String scanNowString) {
		CleanStatus.scanNowString = scanNowString;
	}

	public static String getScanNowString() {
		return scanNowString;
	}
}
