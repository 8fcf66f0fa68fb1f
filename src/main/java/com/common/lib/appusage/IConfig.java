/*
 * Declares a typed key-value store keyed by string, where every call takes a Context. Each
 * supported type (boolean, byte, short, int, float, long, double, String) has a setter that
 * returns a boolean and a getter that takes a fallback default. contains checks whether a key is
 * present.
 */
package com.common.lib.appusage;

import android.content.Context;

/**
 * The overloads differ only in the value type, so the static type of the argument picks the
 * method. For example, getConfig(ctx, key, 0) resolves to the int version, so a stored long needs
 * 0L as its default to reach the long getter.
 */
public interface IConfig {
    /**
     * 保存boolean值
     */
    boolean setConfig(Context context, String key, boolean value);

    /**
     * 获取已保存的boolean值
     */
    boolean getConfig(Context context, String key, boolean defaultValue);

    /**
     * 保存byte值
     */
    boolean setConfig(Context context, String key, byte value);

    /**
     * 获取已保存的byte值
     */
    byte getConfig(Context context, String key, byte defaultValue);

    /**
     * 保存short值
     */
    boolean setConfig(Context context, String key, short value);

    /**
     * 获取已保存的short值
     */
    short getConfig(Context context, String key, short defaultValue);

    /**
     * 保存int值
     */
    boolean setConfig(Context context, String key, int value);

    /**
     * 获取已保存的int值
     */
    int getConfig(Context context, String key, int defaultValue);

    /**
     * 保存float值
     */
    boolean setConfig(Context context, String key, float value);

    /**
     * 获取已保存的float值
     */
    float getConfig(Context context, String key, float defaultValue);

    /**
     * 保存long值
     */
    boolean setConfig(Context context, String key, long value);

    /**
     * 获取已保存的long值
     */
    long getConfig(Context context, String key, long defaultValue);

    /**
     * 保存double值
     */
    boolean setConfig(Context context, String key, double value);

    /**
     * 获取已保存double值
     */
    double getConfig(Context context, String key, double defaultValue);

    /**
     * 保存String值
     */
    boolean setConfig(Context context, String key, String value);

    /**
     * 获取已保存String值
     */
    String getConfig(Context context, String key, String defaultValue);

    /**
     * 检测是否包含key的匹配项
     */
    boolean contains(Context context, String key);
}
