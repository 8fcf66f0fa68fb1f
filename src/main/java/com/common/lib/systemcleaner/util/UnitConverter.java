/*
 * Converts sizes between byte, kilobyte, megabyte and gigabyte using powers of 1024. getUnit
 * yields the multiplier from one SizeType to another, and the three public converters apply it.
 * unitAutoFormat picks a display unit from the size in bytes, unitFormat formats in a chosen unit,
 * and unitConverter truncates to a whole number.
 */
package com.common.lib.systemcleaner.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;

/**
 * 数据单位转换器
 */
public class UnitConverter {

    /**
     * 大小类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeType {
        /**
         * Each value equals that unit's size in bytes.
         */
        int BYTE = 1;
        int KILOBYTE = 1024;
        int MEGABYTE = 1048576;
        int GIGABYTE = 1073741824;
    }

    /**
     * 获取单位转换的倍数
     *
     * @param oldUnit 原始单位类型
     * @param newUnit 新单位类型
     */
    public static final double getUnit(@SizeType int oldUnit, @SizeType int newUnit) {

        // The multiplier starts at 1. The first switch scales it up to bytes from oldUnit, and the
        // second divides it down to newUnit, so getUnit(MEGABYTE, KILOBYTE) is 1048576 / 1024 =
        // 1024. Any value other than the four constants is treated as bytes.
        double unit = 1;

        //原始单位为字节的话,倍数为1
        switch (oldUnit) {
            case SizeType.KILOBYTE:
                unit = 1024;
                break;
            case SizeType.MEGABYTE:
                unit = 1024 * 1024;
                break;
            case SizeType.GIGABYTE:
                // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so this product
                // does not overflow.
                unit = 1024 * 1024 * 1024;
                break;
            default:
                break;
        }

        //目标单位为字节的话,倍数要除;字节默认为1,所以不处理
        switch (newUnit) {
            case SizeType.KILOBYTE:
                unit /= 1024;
                break;
            case SizeType.MEGABYTE:
                unit /= 1024 * 1024;
                break;
            case SizeType.GIGABYTE:
                unit /= 1024 * 1024 * 1024;
                break;
            default:
                break;
        }

        return unit;
    }

    /**
     * 单位类型根据大小自动转换
     * 返回格式 2.0Kb
     */
    public static String unitAutoFormat(long size, @SizeType int type) {
        // Zero is special-cased because the "#.0" pattern would format it as ".0".
        if (size == 0) {
            return "0B";
        }
        // The pattern "#.0" always shows one decimal and drops a zero integer part.
        DecimalFormat formater = new DecimalFormat("#.0");
        // Example: size 3 with type KILOBYTE gives 3072 bytes, which is at least 1024 and below
        // 1048576, so the result is "3.0Kb".
        double value = size * getUnit(type, SizeType.BYTE);
        if (value < 1024) {   //小于1KB
            return formater.format(value) + "B";
        } else if (value < 1024 * 1024) {   //小于1MB
            return formater.format(value / 1024) + "Kb";
        } else if (value < 1024 * 1024 * 1024) {   //小于1GB
            return formater.format(value / (1024 * 1024)) + "Mb";
        } else {  //大于等于1GB
            return formater.format(value / (1024 * 1024 * 1024)) + "Gb";
        }
    }

    /**
     * 单位转换
     *
     * @param size          原始值
     * @param oldType       原始单位类型 SizeType
     * @param representType 需要的单位类型 SizeType
     */
    public static String unitFormat(long size, @SizeType int oldType, @SizeType int representType) {
        DecimalFormat formater = new DecimalFormat("#.0");

        double unit = getUnit(oldType, representType);

        // Example: 512 KILOBYTE to MEGABYTE gives 0.5, formatted as ".5" because the pattern has
        // no required integer digit.
        return formater.format(size * unit);
    }

    /**
     * 数值转换
     *
     * @param size          原始值
     * @param oldType       原始单位类型 SizeType
     * @param representType 需要的单位类型 SizeType
     */
    public static long unitConverter(long size, @SizeType int oldType, @SizeType int representType) {
        // Zero and negative sizes return 0 without conversion.
        if (size <= 0) {
            return 0;
        }

        double unit = getUnit(oldType, representType);

        // The cast truncates toward zero, so 1536 KILOBYTE to MEGABYTE is 1.5 and is returned as
        // 1.
        return (long) (size * unit);
    }

}
