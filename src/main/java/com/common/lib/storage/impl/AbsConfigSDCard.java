/*
 * Implements IConfig by keeping every key in one JSON object, stored as a text file whose location
 * comes from the subclass's getFilePath and getFileName. Each setter reads the whole file into a
 * JSONObject, puts the value and rewrites the file. Each getter parses the file afresh and falls
 * back to the default for missing keys. All instances that resolve to the same path and name share
 * one lock object, held in the static LOCKS map, and file access and each read-modify-write cycle
 * run under it.
 */
package com.common.lib.storage.impl;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.common.lib.storage.IConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsConfigSDCard implements IConfig{
	/**
	 * Resolved target file. While getFileName returns an empty name it stays null, reads then
	 * yield an empty object and writes return false.
	 */
	public File				mFile = null;
	/**
	 * FILE_LOCK guards LOCKS, which maps each path-plus-name string to the monitor for that file.
	 */
	public static final Object	FILE_LOCK = new Object();
	public static final HashMap<String, Object> LOCKS = new HashMap<String, Object>();
	
	public AbsConfigSDCard(){
		mFile = tryCreateFile();
	}
	
	public abstract String getFileName();
	
	public String getFilePath(){
		return File.separator + "amber widgets" + File.separator;
	}
	/**
	 * Only builds the File object from the root, folder and name, and creates nothing on disk.
	 * Returns null when the subclass gives no file name.
	 */
	private File createFile(){
		String filePath = getFilePath();
		String fileName = getFileName();
		if(TextUtils.isEmpty(fileName)){
			return null;
		}
		File file = null;
		synchronized (this) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(Environment.getExternalStorageDirectory()
					.getPath());
			stringBuffer.append(File.separator);
			if (!TextUtils.isEmpty(filePath)) {
				stringBuffer.append(filePath);
				if(!filePath.endsWith(File.separator)) {
					stringBuffer.append(File.separator);
				}
			}
			stringBuffer.append(fileName);
			file = new File(stringBuffer.toString());
		}
		return file;
	}
	/**
	 * The unsynchronized check skips locking once mFile is set. The check inside the lock keeps
	 * createFile from running twice for one instance.
	 */
	private File tryCreateFile() {
		if(mFile != null){
			return mFile;
		}
		synchronized (this) {
			if(mFile == null){
				mFile = createFile();
			}
		}
		return mFile;
	}
	/**
	 * Returns the monitor registered for this path and name, creating it on first use. When both
	 * path and name are empty, each call gets a fresh, unshared object.
	 */
	private final Object getLock(){
		String path = getFilePath();
		String name = getFileName();
		String key = path + name;
		if(TextUtils.isEmpty(key)){
			return new Object();
		}
		synchronized (FILE_LOCK) {
			if(LOCKS.containsKey(key)){
				return LOCKS.get(key);
			}
			Object lock = new Object();
			LOCKS.put(key, lock);
			return lock;
		}
	}
	/**
	 * Reads the file as UTF-8 into a buffer sized to the file length. A missing or empty file, or
	 * any I/O failure, gives null.
	 */
	private String getStringFromFile(File file){
		synchronized (getLock()) {
			if (!file.exists() || file.length() == 0) {
				return null;
			}
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				try {
					fileInputStream.read(buffer);
				} finally {
					fileInputStream.close();
				}
				return new String(buffer, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Never returns null: a missing name, a missing, empty or unreadable file, and invalid JSON
	 * all yield an empty object.
	 */
	private JSONObject getInfo() {
		File file = tryCreateFile();
		if(file == null){
			return new JSONObject();
		}
		try {
			String info = getStringFromFile(file);
			if(!TextUtils.isEmpty(info)){
				return new JSONObject(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	/**
	 * Replaces the file contents, turning null content into an empty file, and returns false on
	 * any error.
	 */
	private boolean writeFileToFile(File file,String content){
		synchronized (getLock()) {
			if (content == null) {
				content = "";
			}
			try {
				FileOutputStream fout = new FileOutputStream(file);
				try {
					byte[] bytes = content.getBytes();
					fout.write(bytes);
					fout.flush();
				} finally {
					fout.close();
				}
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	private boolean setInfo(JSONObject data){
		File file = tryCreateFile();
		if(file == null || data == null){
			return false;
		}
		return writeFileToFile(file, data.toString());
	}
	
	public boolean			contains(Context context,String key) {
		JSONObject jo = getInfo();
		Iterator<String> keys = jo.keys();
		while (keys != null && keys.hasNext()) {
			String ikey = keys.next();
			if(TextUtils.equals(key, ikey)){
				return true;
			}
		}
		return false;
	}
	
	//===========================set===========================
	public boolean			setConfig(Context context,String key,long value) {
		// The file's lock is held across read, put and write, so setters on the same file cannot
		// lose each other's updates. The nested synchronized blocks re-enter the same monitor,
		// which Java allows.
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public boolean			setConfig(Context context,String key,int value) {
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public boolean			setConfig(Context context,String key,String value) {
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public boolean			setConfig(Context context,String key,boolean value) {
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean			setConfig(Context context,String key,double value) {
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * The float widens to double for put, so 0.1f is written as 0.10000000149011612, and the float
	 * getter casts it back to 0.1f.
	 */
	public boolean			setConfig(Context context,String key,float value) {
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Byte and short values widen to int for put and are read back with optInt.
	 */
	public boolean			setConfig(Context context,String key,byte value) {
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public boolean			setConfig(Context context,String key,short value) {
		synchronized (getLock()) {
			JSONObject jo = getInfo();
			try {
				jo.put(key, value);
				return setInfo(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	//===========================get===========================
	public int				getConfig(Context context,String key,int def) {
		JSONObject jo = getInfo();
		return jo.optInt(key, def);
	}
	public long				getConfig(Context context,String key,long def) {
		JSONObject jo = getInfo();
		return jo.optLong(key, def);
	}
	public String			getConfig(Context context,String key,String def) {
		JSONObject jo = getInfo();
		return jo.optString(key, def);
	}
	public boolean			getConfig(Context context,String key,boolean def) {
		JSONObject jo = getInfo();
		return jo.optBoolean(key, def);
	}
	
	public double			getConfig(Context context,String key,double def) {
		JSONObject jo = getInfo();
		return jo.optDouble(key, def);
	}
	public float			getConfig(Context context,String key,float def) {
		JSONObject jo = getInfo();
		return (float) jo.optDouble(key, def);
	}
	public byte				getConfig(Context context,String key,byte def) {
		JSONObject jo = getInfo();
		// The cast keeps only the low 8 bits, so a stored 200 reads back as -56.
		return (byte) jo.optInt(key, def);
	}
	public short			getConfig(Context context,String key,short def) {
		JSONObject jo = getInfo();
		return (short) jo.optInt(key, def);
	}
}
