/*
 * Turns a byte count into text with 1024-based units, choosing the largest of GB, MB and KB whose
 * whole-number quotient is at least 1, or bytes below that. format returns the number and the unit
 * separately and takes the unit text from app string resources when the application context
 * exists, falling back to English abbreviations. formatSize returns a single string with a space
 * and fixed English units.
 */
package com.pririvo.mvp.ui.hiboard.cleaner;

import android.content.Context;

import com.pririvo.CleanApplication;
import com.valrinor.filemanager.R;

import java.text.DecimalFormat;

public class SizeFormatter {

    /**
     * Always two decimal places, e.g. 1.5 becomes "1.50".
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");

    /**
     * 获取文件大小对应的size与unit
     *
     * @param size 大小, unit: 字节
     */
    public static UnitSize format(long size) {
        String sizeStr;
        String unitStr;
        Context context = CleanApplication.getContext();

        // Zero or negative sizes display as "0.00" in bytes.
        if (size <= 0) {  //B
            sizeStr = new DecimalFormat("0.00").format(0);
            unitStr = context != null ? context.getString(R.string.sizeUnit_B) : "B";
        } else if (size / 1024 / 1024 / 1024 > 0) { //GB
            sizeStr = DECIMAL_FORMAT.format((double)size / 1024 / 1024 / 1024);
            unitStr = context != null ? context.getString(R.string.sizeUnit_Gb) : "GB";
        } else if (size / 1024 / 1024 > 0) {  //MB
            sizeStr = DECIMAL_FORMAT.format((double)size / 1024 / 1024);
            unitStr = context != null ? context.getString(R.string.sizeUnit_Mb) : "MB";
        } else if (size / 1024 > 0) { //KB
            sizeStr = DECIMAL_FORMAT.format((double)size / 1024);
            unitStr = context != null ? context.getString(R.string.sizeUnit_kb) : "KB";
        } else {  //B
            sizeStr = (DECIMAL_FORMAT.format((double)size));
            unitStr = context != null ? context.getString(R.string.sizeUnit_B) : "B";
        }

        return UnitSize.valueOf(sizeStr, unitStr);
    }

    /**
     * 获取size和unit的组合大小
     *
     * @param size 大小, unit: 字节
     */
    public static String formatSize(long size) {
        // Non-positive values are printed raw here, so -5 gives "-5 B" and 0 gives "0 B", unlike
        // the "0.00" that format returns.
        if (size <= 0) {  //B
            return size + " B";
        } else if (size / 1024 / 1024 / 1024 > 0) { //GB
            return DECIMAL_FORMAT.format((double)size / 1024 / 1024 / 1024) + " GB";
        } else if (size / 1024 / 1024 > 0) {  //MB
            return DECIMAL_FORMAT.format((double)size / 1024 / 1024) + " MB";
        } else if (size / 1024 > 0) { //KB
            return DECIMAL_FORMAT.format((double)size / 1024) + " KB";
        } else {  //B
            return (DECIMAL_FORMAT.format((double)size)) + " B";
        }
    }

    /**
     * Keeps the number and unit apart so callers can join them as they need.
     */
    public static class UnitSize {
        public final String size;
        public final String unit;

        public UnitSize(String size, String unit) {
            this.size = size;
            this.unit = unit;
        }

        public static UnitSize valueOf(String size, String unit) {
            return new UnitSize(size, unit);
        }
    }
}
