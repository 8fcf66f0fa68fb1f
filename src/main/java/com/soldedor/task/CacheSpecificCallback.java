/*
 * Receives a per-package cache scan's results: each found item, completion, a timeout, or an error
 * code with its cause.
 */
package com.soldedor.task;

import com.soldedor.cacheforone.CacheBeanForOne;

public interface CacheSpecificCallback {
	//超时
	void onTimeOut();
	
	//单个扫描到的回调
	void onCacheJunkEmitOne( CacheBeanForOne cacheBeanForOne);
	
	//扫描完成的回调
	void onCacheJunkSucceed();
	
	void error(int errorCode,Throwable throwable);
	
}
