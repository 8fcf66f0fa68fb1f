/*
 * Typed key-value settings contract with one getter and one setter overload per value type, chosen
 * by the static type of the default or value argument. A plain literal such as 5 selects the int
 * overload, so a short or byte needs an explicit cast. A key must be read with the same overload
 * it was written with, because AbsConfigSharedPreference stores some types as strings.
 */
package com.common.lib.systemcleaner.module.memory.impl;

import android.content.Context;

public interface IConfig {

    boolean contains(Context context, String key);

    byte getConfig(Context context, String key, byte defValues);

    float getConfig(Context context, String key, float defValues);

    int getConfig(Context context, String key, int defValues);

    /**
     * Double and String are the only reference types here, so a call passing a bare null default
     * is ambiguous and must cast to pick one.
     */
    Double getConfig(Context context, String key, Double defValues);

    long getConfig(Context context, String key, long defValues);

    short getConfig(Context context, String key, short defValues);

    String getConfig(Context context, String key, String defValues);

    boolean getConfig(Context context, String key, boolean defValues);

    void setConfig(Context context, String key, byte values);

    void setConfig(Context context, String key, float values);

    void setConfig(Context context, String key, int values);

    void setConfig(Context context, String key, Double values);

    void setConfig(Context context, String key, long values);

    void setConfig(Context context, String key, short values);

    void setConfig(Context context, String key, String values);

    void setConfig(Context context, String key, boolean values);

}
