/*
 * Runs four kinds of storage scan as Android AsyncTasks on the shared thread pool. The combined
 * junk scan runs cache, ad, junk-file and residual tasks together; all four report to one
 * JunkScanCallback under a countdown timeout. The other kinds are a cache scan for chosen
 * packages, a big-file scan and a similar-picture scan. Callbacks are handed to tasks at start, so
 * setting one later affects only the next start. The Context sits in a static field shared by
 * every instance.
 */
package com.soldedor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.soldedor.bigfile.BigFileScanStatus;
import com.soldedor.bigfile.BigFileScanTask;
import com.soldedor.cache.CacheScanTask;
import com.soldedor.cacheforone.CacheJunkScanTask;
import com.soldedor.filescan.JunkFileScanTask;
import com.soldedor.ad.AdvScanTask;
import com.soldedor.ad.DatabaseUtils2;
import com.soldedor.residual.ResidualScanTask;
import com.soldedor.similar.SimilarScanTask;
import com.soldedor.similar.SimilarScanStatus;

import java.util.ArrayList;

public final class JunkCleanManager implements Clean{
	public CacheScanTask cacheScanTask;
	public AdvScanTask adScanTask;
	public JunkFileScanTask fileScanTask;
	public ResidualScanTask residual;
	public BigFileScanTask bigFileScanTask;
	public SimilarScanTask similarScanTask;
	/**
	 *  扫描超时时间，默认60s
	 */
	public int timeoutMillis=60000;
	/**
	 * 倒计时器，
	 *只有扫描超时才用到
	 * 
	 */
	public CountDownTimer countDownTimer;
	
	/**
	 * 扫描回调

	 */
	public JunkScanCallback junkScanCallback;
	public BigFileScanCallBack bigFileScanCallBack;
	public SimilarScanCallBack similarScanCallback;

	public CacheJunkScanTask cacheForOneScanTask;
	public CacheSpecificCallback cacheSpecificCallback;
	public long bigFileThreshold;

	/**
	 * Static, so every instance and getAppContext() see the most recently constructed manager's
	 * context; each cancel method clears it for all of them.
	 */
	public static Context appContext;
	public JunkCleanManager(Context context) {
		appContext = context;
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	
	@Override
	public final void startScan(){
		// With no callback or no context the scan silently does nothing; the context stays null
		// after any cancel method until a new manager is constructed.
		if (junkScanCallback == null) {
			return;
		}
		if (appContext==null) {
			return;
		}

		// The asset databases must be copied before any task starts; if copying fails the callback
		// gets error code 4001 and no task or timer is created.
		boolean isOK = DatabaseUtils2.copyAssetDatabasesWithRetry(appContext);
		if (!isOK) {
			junkScanCallback.error(4001, new Throwable("4001"));
			return ;
		}
		
		//缓存扫描
		cacheScanTask = new CacheScanTask(junkScanCallback);


		// Each task gets its own executeOnExecutor call, so the four run concurrently. A repeated
		// startScan overwrites these fields, and cancel() then reaches only the newest tasks.
		cacheScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		//开启广告扫描
		adScanTask = new AdvScanTask(junkScanCallback);
		adScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		//垃圾文件扫描
		fileScanTask = new JunkFileScanTask(junkScanCallback);
        fileScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		//残留文件扫描
		residual = new ResidualScanTask(junkScanCallback);
        residual.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		//超时返回结果
		if (countDownTimer!=null){
			// Stops the timer from an earlier start so that only one timeout is pending.
			countDownTimer.cancel();
		}
		    // Because the interval equals the total, onTick does no useful work and onFinish fires
		    // once after timeoutMillis (60000 unless timeout() was called first). The value is
		    // read here, so a later timeout() call does not change a running timer.
		    countDownTimer=new CountDownTimer(timeoutMillis,timeoutMillis) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish(){
				//如果扫描线程还在运行，首先取消扫描的进程
				if (cacheScanTask !=null&&cacheScanTask .getStatus()== AsyncTask.Status.RUNNING) {
					// AsyncTask status becomes RUNNING as soon as executeOnExecutor is called, so
					// these checks skip only tasks that already finished. Each task is flagged
					// through its own method or field before cancel(true) interrupts its thread.
					cacheScanTask.stopScan();
					cacheScanTask.cancel(true);
				}
				if (adScanTask !=null&&adScanTask .getStatus()== AsyncTask.Status.RUNNING) {
					adScanTask.cancelled = true;
					adScanTask.cancel(true);
				}
				if (fileScanTask !=null&&fileScanTask .getStatus()== AsyncTask.Status.RUNNING) {
					fileScanTask.cancelled = true;
					fileScanTask.cancel(true);
				}
				if (residual !=null&&residual .getStatus()== AsyncTask.Status.RUNNING) {
					// The isOpen check keeps the database from being closed a second time; it is
					// closed before the task is cancelled.
					if (residual.sqLiteDatabase!=null&&residual.sqLiteDatabase.isOpen()){
						residual.sqLiteDatabase.close();
					}
					residual.cancel(true);
				}
				//返回结果
			 if (junkScanCallback!=null){
                // Sent whenever the timer elapses and the callback is still set, even if every
                // task has already reported success; only cancel() stops the timer first.
                junkScanCallback.onTimeOut();
			  }
			}
		}.start();
	}

	@Override
	public final void timeout(int timeoutMillis){
		// Takes effect only at the next startScan, where the timer is built.
		this.timeoutMillis=timeoutMillis;
	}

	@Override
	public final void cancel(){
		// Same stop sequence as the timeout path, run on demand.
		if (cacheScanTask !=null&&cacheScanTask .getStatus()== AsyncTask.Status.RUNNING) {
			cacheScanTask.stopScan();
			cacheScanTask.cancel(true);
		}
		if (adScanTask !=null&&adScanTask .getStatus()== AsyncTask.Status.RUNNING) {
			adScanTask.cancelled = true;
			adScanTask.cancel(true);
		}
		if (fileScanTask !=null&&fileScanTask .getStatus()== AsyncTask.Status.RUNNING) {
			fileScanTask.cancelled = true;
			fileScanTask.cancel(true);
		}
		if (residual !=null&&residual .getStatus()== AsyncTask.Status.RUNNING) {
			if (residual.sqLiteDatabase!=null&&residual.sqLiteDatabase.isOpen()){
				residual.sqLiteDatabase.close();
			}
			residual.cancel(true);
		}

		if (countDownTimer!=null){
			// Stopping the timer keeps onTimeOut from firing after a cancel.
			countDownTimer.cancel();
		}

		//释放
		if (junkScanCallback!=null) {
			// With the callback and the static context cleared, later startScan and
			// startCacheForOneScan calls return without work until a callback is set again and a
			// new manager is constructed.
			junkScanCallback=null;	
		}
		if (appContext!=null) {
			appContext = null;
		}
		
	}
	@Override
	public final void startCacheForOneScan(ArrayList<String> pkgName){
		if (cacheSpecificCallback==null ){
			return ;
		}
		if (appContext==null) {
			return;
		}
		boolean isOK = DatabaseUtils2.copyAssetDatabasesWithRetry(appContext);
		// Unlike startScan, a failed database copy here is not reported to the callback; the
		// method just returns.
		if (!isOK) {
			return ;
		}

		cacheForOneScanTask=new CacheJunkScanTask(cacheSpecificCallback,pkgName);
		cacheForOneScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public final void cancelCacheForOneScan(){
		if (cacheForOneScanTask !=null&&cacheForOneScanTask .getStatus()== AsyncTask.Status.RUNNING) {
            // Flagged first, so the task is marked before its database is closed and its thread is
            // interrupted.
            cacheForOneScanTask.silent=true;
			if (cacheForOneScanTask.database!=null&&cacheForOneScanTask.database.isOpen()){
				cacheForOneScanTask.database.close();
			}
			cacheForOneScanTask.cancel(true);
		}
		//释放
		if (cacheSpecificCallback!=null) {
			cacheSpecificCallback=null;
		}
		if (appContext!=null) {
			appContext = null;
		}

	}
	@Override
	public final void setJunkScanCallback(JunkScanCallback junkScanCallback){
		this.junkScanCallback=junkScanCallback;	
		
	}
	@Override
	public final void setCacheForOneScanCallBack(CacheSpecificCallback cacheForOneScanCallBack){
		this.cacheSpecificCallback =cacheForOneScanCallBack;

	}
	@Override
	public final void startBigFileScan(){
		//初空
		BigFileScanStatus.storagebigfileSum=0;
		BigFileScanStatus.nowAddress ="";
		bigFileScanTask=new BigFileScanTask(bigFileScanCallBack);
		// Zero keeps the task's own default minSize; any other value replaces it, e.g.
		// setBigFileThresholdValue(5000) makes minSize 5000.
		if (bigFileThreshold!=0) {
			bigFileScanTask.minSize = bigFileThreshold;
		}
		bigFileScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	@Override
	public final void setBigFileScanCallBack(BigFileScanCallBack buFileScanCallBack){
this.bigFileScanCallBack=buFileScanCallBack;		
		
	}
	@Override
	public final void cancelBigFileScan(){
		if (bigFileScanTask !=null&&bigFileScanTask .getStatus()== AsyncTask.Status.RUNNING) {
			// Flagged before cancel(true), so the task is marked before its thread is interrupted.
			bigFileScanTask.stopped = true;
			bigFileScanTask.cancel(true);
		}

		//释放
		if (bigFileScanCallBack!=null) {
			// The callback must be set again before the next startBigFileScan.
			bigFileScanCallBack=null;
		}
		if (appContext!=null) {
			appContext = null;
		}
		
	}
	@Override
	public final void setBigFileThresholdValue(long size){
		// Read only when startBigFileScan creates its task, so set it before starting.
		bigFileThreshold=size;
	}


	@Override
	public final void startSimilarScan(){
		// Clears the shared current-picture text before each run; like the big-file scan, there is
		// no callback or context check.
		SimilarScanStatus.scanNow ="";
		similarScanTask=new SimilarScanTask(similarScanCallback);
		similarScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
	@Override
	public final void setSimilarScanCallBack(SimilarScanCallBack callBack){
		this.similarScanCallback=callBack;		
		
	}
	@Override
	public final void cancelSimilarScan(){
		if (similarScanTask !=null&& similarScanTask .getStatus()== AsyncTask.Status.RUNNING) {
			// Flagged before cancel(true), as with the other tasks.
			similarScanTask.cancelled = true;
			similarScanTask.cancel(true);
		}

		//释放
		if (similarScanCallback!=null) {
			similarScanCallback=null;		
		}
		if (appContext!=null) {
			appContext = null;
		}
		
	}

}
