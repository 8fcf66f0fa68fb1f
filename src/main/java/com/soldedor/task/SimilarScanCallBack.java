package com.soldedor.task;

import com.soldedor.similar.PicSimilarInfo;

/**
 * cancelSimilarScan clears this callback, so set it again before the next startSimilarScan.
 */
public interface SimilarScanCallBack {
	//错误
	void onSmilarleError(int errorCode);
	//单个扫描到的回调
	void onSmilarEmitOne(PicSimilarInfo info);
	//扫描完成的回调
	void onSmilarScanFinish();
	
	

}
