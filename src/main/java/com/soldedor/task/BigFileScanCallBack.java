/*
 * Callbacks a big-file scan uses to report an error code, each found file, and completion.
 */
package com.soldedor.task;

import com.soldedor.bigfile.BigFile;

/**
 * 大文件扫描的回调
 * 
 *
 */
public interface BigFileScanCallBack {

	void onBigFileError(int errorCode);
	
	void onBigFileEmitOne( BigFile info);
	
	void onBigFileScanFinish();
	

}
