/*
 * Persists typed configuration values in one SharedPreferences file whose name and mode each
 * subclass supplies, implementing the IConfig getter and setter pairs. Int, long, String, boolean
 * and float values map straight to the native SharedPreferences types. Byte and short are kept as
 * decimal strings, and double is kept as the long holding its bit pattern, with a string fallback
 * when reading. Every setter opens a fresh editor and calls commit(), so the write is synchronous
 * and its success flag is returned to the caller. The Context arguments of the getters and setters
 * are not read; only the preferences opened in the constructor are used.
 */
package com.common.lib.appusage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class AbsConfigSharedPreference implements IConfig{
	public SharedPreferences mPreferences = null;
	
	/**
	 * The subclass hooks getTabName and getTabMode are called from this constructor before the
	 * subclass constructor body runs, so they must not rely on the subclass's own instance fields
	 * being set yet.
	 */
	public AbsConfigSharedPreference(Context applicationContext) {
		mPreferences = applicationContext.getSharedPreferences(getTabName(applicationContext), getTabMode(applicationContext));
	}
	
	public abstract String getTabName(Context applicationContext);
	public abstract int getTabMode(Context applicationContext);
	@Override
	public boolean contains(Context applicationContext, String key) {
		return mPreferences.contains(key);
	}
	@Override
	public int getConfig(Context applicationContext, String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			int value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putInt(key, value);
		return edit.commit();
	}
	@Override
	public long getConfig(Context applicationContext, String key,
			long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}
	@Override
	public String getConfig(Context applicationContext, String key,
			String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}
	@Override
	public boolean getConfig(Context applicationContext, String key,
			boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			long value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(key, value);
		return edit.commit();
	}
	@Override
	public byte getConfig(Context applicationContext, String key,
			byte defaultValue) {
		// The default is turned into text so that a missing key parses back to it: a default of 7
		// gives "7" and returns 7. A stored empty or unparsable string yields 0, not the default.
		String string = mPreferences.getString(key, defaultValue + "");
		if (TextUtils.isEmpty(string)) {
			return 0;
		} else {
			try {
				return Byte.parseByte(string);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			String value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString(key, value);
		return edit.commit();
	}
	@Override
	public double getConfig(Context applicationContext, String key, double defaultValue) {
		try {
			// Reads the stored long and rebuilds the double from its bits, so a value written by
			// setConfig(double) round-trips exactly. If the key holds a string instead, getLong
			// throws and the catch parses that text.
			return Double.longBitsToDouble(mPreferences.getLong(key, Double.doubleToLongBits(defaultValue)));
		} catch (Exception e) {
			e.printStackTrace();
			String string = mPreferences.getString(key, defaultValue + "");
			if (TextUtils.isEmpty(string)) {
				return 0f;
			} else {
				try {
					return Double.parseDouble(string);
				} catch (Exception e1) {
					e1.printStackTrace();
					return 0f;
				}
			}
		}
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			boolean value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			byte value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString(key, value + "");
		return edit.commit();
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			double value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		try {
			// Storing the raw bit pattern keeps all 64 bits of the double, so no precision is lost
			// as it would be with putFloat.
			edit.putLong(key, Double.doubleToLongBits(value));
			return edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
			edit.putString(key, value + "");
			return edit.commit();
		}
	}
	@Override
	public float getConfig(Context applicationContext, String key,
			float defaultValue) {
		return mPreferences.getFloat(key, defaultValue);
	}
	@Override
	public short getConfig(Context applicationContext, String key,
			short defaultValue) {
		// Uses the same string scheme as the byte getter: a missing key returns the default
		// through its text, and empty or unparsable text returns 0.
		String string = mPreferences.getString(key, defaultValue + "");
		if (TextUtils.isEmpty(string)) {
			return 0;
		} else {
			try {
				return Short.parseShort(string);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			float value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putFloat(key, value);
		return edit.commit();
	}
	@Override
	public boolean setConfig(Context applicationContext, String key,
			short value) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString(key, value + "");
		return edit.commit();
	}
}
