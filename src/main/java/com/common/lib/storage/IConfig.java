/*
 * A string-keyed configuration store: each primitive type and String has a setter and a getter,
 * and each takes a Context. Setters return whether the write succeeded. Getters take a default,
 * which the implementations in this package return when the key is absent. The implementations
 * keep the values either in a JSON file on external storage or in SharedPreferences.
 */
package com.common.lib.storage;

import android.content.Context;

public interface IConfig {
	/**
	 * Reports whether any value is stored under the key, whatever its type.
	 */
	public boolean			contains(Context context,String key);
	
	//===========================set===========================
	public boolean			setConfig(Context context,String key,long value);
	public boolean			setConfig(Context context,String key,int value);
	public boolean			setConfig(Context context,String key,String value);
	public boolean			setConfig(Context context,String key,boolean value);
	
	public boolean			setConfig(Context context,String key,double value);
	public boolean			setConfig(Context context,String key,float value);
	public boolean			setConfig(Context context,String key,byte value);
	public boolean			setConfig(Context context,String key,short value);
	
	//===========================get===========================
	public int				getConfig(Context context,String key,int def);
	public long				getConfig(Context context,String key,long def);
	public String			getConfig(Context context,String key,String def);
	public boolean			getConfig(Context context,String key,boolean def);
	
	public double			getConfig(Context context,String key,double def);
	public float			getConfig(Context context,String key,float def);
	public byte				getConfig(Context context,String key,byte def);
	public short			getConfig(Context context,String key,short def);
	
}
