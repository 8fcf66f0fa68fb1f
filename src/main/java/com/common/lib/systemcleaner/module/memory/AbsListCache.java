/*
 * Keeps a list of non-empty, unique strings in memory and mirrors it to a private preference entry
 * as one '|'-joined string. The constructor loads the stored string into mCache, and each
 * successful add or remove rewrites the whole entry, so the list and storage stay equal. Reads
 * take the same lock and return copies.
 */
package com.common.lib.systemcleaner.module.memory;

import android.content.Context;
import android.text.TextUtils;

import com.common.lib.systemcleaner.module.memory.impl.AbsConfigSharedPreference;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsListCache extends AbsConfigSharedPreference {
	public static final String LIST_CACHE = "list_cache";
	public List<String> mCache = new ArrayList<String>();
	
	public AbsListCache(Context context){
		super(context);
		toArray();
	}
	
	private void toArray(){
		String value = getConfig(null, LIST_CACHE, "");
		
		if(!TextUtils.isEmpty(value)){
			// entries are stored joined by a literal '|'
			String[] ss = value.split("\\|");
			if(ss != null && ss.length != 0){
				for(String s : ss){
					if(!TextUtils.isEmpty(s)){
						mCache.add(s);
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the stored value from the whole list: [a, b] becomes "a|b". Empty entries are
	 * skipped so no doubled separators appear.
	 */
	private void toCache(){
		StringBuffer buffer = new StringBuffer();
		for(String s : mCache){
			if(TextUtils.isEmpty(s)){
				continue;
			}
			if(buffer.length() > 0){
				buffer.append("|");
			}
			buffer.append(s);
		}
		setConfig(null, LIST_CACHE, buffer.toString());
	}
	
	
	@Override
	public int getTabMode(Context context) {
		return Context.MODE_PRIVATE;
	}


	/**
	 * Rejects empty and already present values, so a stored duplicate is never created through
	 * this method; storage is only rewritten when the list changed.
	 */
	public synchronized boolean add(String s) {
		if(TextUtils.isEmpty(s)){
			return false;
		}
		
		if(mCache.contains(s)){
			return false;
		}else{
			mCache.add(s);
		}
		toCache();
		return true;
	}


	public synchronized boolean remove(String s) {
		if(TextUtils.isEmpty(s)){
			return false;
		}

		if(!mCache.remove(s)){
			return false;
		}
		toCache();
		return true;
	}

	public synchronized boolean exist(String s){

		if(TextUtils.isEmpty(s)){
			return false;
		}

		return mCache.contains(s);
	}

	
	/**
	 * Hands out a copy, so a caller editing the result neither changes mCache nor skips
	 * persistence.
	 */
	public synchronized List<String> getItems(){
		return new ArrayList<String>(mCache);
	}

	public synchronized List<String> getAllCache(Context context){
		return new ArrayList<String>(mCache);
	}
}
