package com.soldedor.task;

import com.soldedor.cache.CacheBean;
import com.soldedor.filescan.ApkBean;
import com.soldedor.filescan.LogBean;
import com.soldedor.filescan.TmpBean;
import com.soldedor.ad.AdvBean;
import com.soldedor.residual.ResidualBean;

/**
 * Clean SDK扫描的回调
 * 
 *
 */
public interface JunkScanCallback {
	//超时
	void onTimeOut();
	//缓存
	//单个扫描到的回调
	void onCacheJunkEmitOne(CacheBean fileJunkInfo);
	//扫描完成的回调
	void onCacheJunkSucceed();
	
	//广告
	//单个扫描到的回调
	void onAdJunkEmitOne( AdvBean advBean);
	//扫描完成的回调
	void onAdJunkSucceed();
	//垃圾文件
	//apk类
	//单个扫描到的回调
	void onApkJunkEmitOne(ApkBean fileJunkInfo);
	//扫描完成的回调
	void onApkJunkScanSucceed();
	//log文件
	//单个扫描到的回调
	void onLogJunkEmitOne(LogBean fileJunkInfo);
	//扫描完成的回调
	void onLogJunkScanSucceed();
	//临时文件
	//单个扫描到的回调
	void onTmpJunkEmitOne(TmpBean fileJunkInfo);
	//扫描完成的回调
	void onTmpJunkScanSucceed();
	//残留文件
	void onResidualEmitOne(ResidualBean residualJunkInfo);
	//扫描完成的回调
	void onResidualJunkSucceed();
	/**
	 * startScan reports code 4001 here when the asset databases cannot be copied, and then starts
	 * no task.
	 */
	void error(int errorCode,Throwable throwable);
	
}
