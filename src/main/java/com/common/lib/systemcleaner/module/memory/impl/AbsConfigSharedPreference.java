/*
 * Stores typed settings in one SharedPreferences file whose name and mode a subclass supplies.
 * Int, long, float and boolean values go in as native preference types, while byte, short and
 * Double are written and read back as decimal strings. For those three, an empty or unparseable
 * stored value reads as zero. Every write commits at once, and the Context arguments are ignored
 * because the preferences object is fixed at construction.
 */
package com.common.lib.systemcleaner.module.memory.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public abstract class AbsConfigSharedPreference implements IConfig {

    /**
     * Opened once in the constructor and shared by every getter and setter.
     */
    public SharedPreferences mPreferences = null;

    public abstract int getTabMode(Context context);

    public abstract String getTabName(Context context);

    /**
     * getTabName and getTabMode run here, inside the superclass constructor and before a
     * subclass's own field initializers, so their results must not depend on subclass instance
     * fields.
     */
    public AbsConfigSharedPreference(Context context) {
        mPreferences = context.getSharedPreferences(getTabName(context), getTabMode(context));
    }

    @Override
    public boolean contains(Context context, String key) {
        return mPreferences.contains(key);
    }

    @Override
    public float getConfig(Context context, String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    @Override
    public short getConfig(Context context, String key, short v) {
        // The default is turned into a string so that an absent key parses back to v. A stored
        // value that fails to parse, such as "70000", which is beyond the short range, yields 0
        // rather than v.
        String s = mPreferences.getString(key, "" + v);
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Short.parseShort(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getConfig(Context context, String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    @Override
    public Double getConfig(Context context, String key, Double defValue) {
        // A null defValue becomes the string "null", which fails to parse, so an absent key then
        // reads as 0.0.
        String s = mPreferences.getString(key, "" + defValue);
        if (!TextUtils.isEmpty(s)) {
            try {
                return Double.parseDouble(s);
            } catch (Exception e) {
                return 0.0;
            }
        }
        return 0.0;
    }

    @Override
    public long getConfig(Context context, String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    @Override
    public String getConfig(Context context, String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    @Override
    public boolean getConfig(Context context, String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    @Override
    public byte getConfig(Context context, String key, byte v) {
        String s = mPreferences.getString(key, "" + v);
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Byte.parseByte(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setConfig(Context context, String key, byte v) {
        Editor editor = mPreferences.edit();
        // Stored as a string, so reading the same key with a native getter such as getInt makes
        // SharedPreferences throw ClassCastException. Each key must be read with the overload it
        // was written with.
        editor.putString(key, "" + v);
        // commit writes synchronously on the calling thread, and its boolean result is discarded.
        editor.commit();
    }

    @Override
    public void setConfig(Context context, String key, float v) {
        Editor editor = mPreferences.edit();
        editor.putFloat(key, v);
        editor.commit();
    }

    @Override
    public void setConfig(Context context, String key, int v) {
        Editor editor = mPreferences.edit();
        editor.putInt(key, v);
        editor.commit();
    }

    @Override
    public void setConfig(Context context, String key, Double v) {
        Editor editor = mPreferences.edit();
        editor.putString(key, "" + v);
        editor.commit();
    }

    @Override
    public void setConfig(Context context, String key, long v) {
        Editor editor = mPreferences.edit();
        editor.putLong(key, v);
        editor.commit();
    }

    @Override
    public void setConfig(Context context, String key, String v) {
        Editor editor = mPreferences.edit();
        editor.putString(key, v);
        editor.commit();
    }

    @Override
    public void setConfig(Context context, String key, boolean v) {
        Editor editor = mPreferences.edit();
        editor.putBoolean(key, v);
        editor.commit();
    }

    @Override
    public void setConfig(Context context, String key, short v) {
        Editor editor = mPreferences.edit();
        editor.putString(key, "" + v);
        editor.commit();
    }

}
