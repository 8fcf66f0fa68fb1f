/*
 * Implements IConfig on an Android SharedPreferences file, opened once with the name and mode the
 * subclass supplies. Types that SharedPreferences supports natively use its own getters and
 * putters, and each write is committed synchronously. Byte and short values are stored as decimal
 * strings, and a double as its 64-bit pattern in a long entry.
 */
package com.common.lib.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.lib.storage.IConfig;

public abstract class AbsConfigSharedPreference implements IConfig{
	public SharedPreferences mPreferences = null;
	
	public abstract String getTabName(Context context);
	public abstract int getTabMode(Context context);
	
	/**
	 * getTabName and getTabMode are called before the subclass constructor body runs, so they must
	 * not rely on subclass fields.
	 */
	public AbsConfigSharedPreference(Context context){
		mPreferences = context.getSharedPreferences(getTabName(context),getTabMode(context));
	}
	public boolean			contains(Context context,String key) {
		return mPreferences.contains(key);
	}
	public int				getConfig(Context context,String key,int def) {
		return mPreferences.getInt(key, def);
	}
	public long				getConfig(Context context,String key,long def) {
		return mPreferences.getLong(key, def);
	}
	public String			getConfig(Context context,String key,String def) {
		return mPreferences.getString(key, def);
	}
	public boolean			getConfig(Context context,String key,boolean def) {
		return mPreferences.getBoolean(key, def);
	}
	public float			getConfig(Context context,String key,float def) {
		return mPreferences.getFloat(key, def);
	}

	/**
	 * Each setter edits one key; commit writes synchronously and returns whether it succeeded.
	 */
	public boolean			setConfig(Context context,String key,int value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	public boolean			setConfig(Context context,String key,long value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	public boolean			setConfig(Context context,String key,String value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	public boolean			setConfig(Context context,String key,boolean value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	public boolean			setConfig(Context context,String key,float value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}
	
	/**
	 * Passing def as a string means an absent key parses back to def. An empty or unparsable
	 * stored string yields 0 instead.
	 */
	public byte				getConfig(Context context,String key,byte def) {
		String ret = mPreferences.getString(key, def + "");
		if(TextUtils.isEmpty(ret)){
			return 0;
		}
		try {
			return Byte.parseByte(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public short			getConfig(Context context,String key,short def) {
		String ret = mPreferences.getString(key, def + "");
		if(TextUtils.isEmpty(ret)){
			return 0;
		}
		try {
			return Short.parseShort(ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Reads the long holding the bit pattern; for example, 1.5 is stored as 0x3FF8000000000000. If
	 * getLong throws, as when the key holds a string, the value is parsed as a decimal string
	 * instead, and an empty or unparsable one gives 0.
	 */
	public double			getConfig(Context context,String key,double def) {
		try {
			return Double.longBitsToDouble(mPreferences.getLong(key, Double.doubleToLongBits(def)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		{
			String ret = mPreferences.getString(key, def + "");
			if(TextUtils.isEmpty(ret)){
				return 0;
			}
			try {
				return Double.parseDouble(ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public boolean	setConfig(Context context,String key,byte value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value + "");
		return editor.commit();
	}
	public boolean	setConfig(Context context,String key,short value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value + "");
		return editor.commit();
	}
	/**
	 * Storing the bit pattern makes the value round-trip exactly. The string form is written only
	 * if putLong or the first commit throws.
	 */
	public boolean	setConfig(Context context,String key,double value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		try {
			editor.putLong(key, Double.doubleToLongBits(value));
			return editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.putString(key, value + "");
		return editor.commit();
	}
}
