/*
 * Schedules periodic tasks and keeps each task's last finish time and per-day run count in a
 * private preference table. Tasks extend AbsTimeTickerRunnable and are registered on the
 * singleton. Registering a task runs it at once if it is due, and every system time-tick broadcast
 * leads to check, which scans the registered tasks on a new thread. A task whose onPerform returns
 * true records its finish time and bumps its daily counter through SaveTime. isNewDay keeps an
 * end-of-day timestamp per key so that it can detect the first call of each day.
 */
package com.common.lib.ticker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.lib.config.GlobalConfig;
import com.common.lib.storage.impl.AbsConfigSharedPreference;

import common.support.logging.util.LogMessageBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class TimeTickerManager extends AbsConfigSharedPreference {
	public static final long ONE_MINUTE = 60 * 1000;
	public static final long TEN_MINUTE = 10 * ONE_MINUTE;
	public static final long FIVE_MINUTE = 5 * ONE_MINUTE;
	public static final long THREE_HOUR = 3 * 60 * ONE_MINUTE;
	public static final long SIX_HOUR = 2 * THREE_HOUR;
	public static final long TWELVE_HOUR = 2 * SIX_HOUR;
	public static final long ONE_HOUR = 60  * ONE_MINUTE;

	public static final long ONE_DAY = 24 * 60 * ONE_MINUTE;
	public static final long ONE_WEEK = 7 * ONE_DAY;
	/**
	 * Months and years are fixed spans of 30 and 365 days, not calendar lengths.
	 */
	public static final long ONE_MONTH = 30 * ONE_DAY;
	public static final long ONE_YEAR = 365 * ONE_DAY;
	public Context mContext;

	public static final String TODAY_MAX_TIME_MILLS = "today_max_time_mills";
	
	public List<AbsTimeTickerRunnable> mTimeTickerRunnableList = new ArrayList<AbsTimeTickerRunnable>();
	/**
	 * The field is volatile so that double-checked locking in getInstance publishes a fully built
	 * manager to other threads.
	 */
	public static volatile TimeTickerManager mInstance;
	public SaveTime mSaveTime;
	
	public static final TimeTickerManager getInstance(){
		if(mInstance == null){
			synchronized (TimeTickerManager.class) {
				if(mInstance == null){
					mInstance = new TimeTickerManager(GlobalConfig.getInstance().getGlobalContext());
				}
			}
		}
		return mInstance;
	}

	public TimeTickerManager(Context context) {
		super(context);
		mContext = context;
		mSaveTime = new SaveTime(context);
		// Building the manager also registers the time-tick receiver; the receiver's own flag
		// keeps this to one registration.
		TimeTickerReceiver.init(context);
	}

	public static boolean isNewDay(Context context, String key) {
		long tmpTimeInMills = getInstance().getConfig(context, TODAY_MAX_TIME_MILLS + key, 0L);
		long curTimeInMills = System.currentTimeMillis();
		// The stored value is the last second of the day on which this key last returned true, and
		// a missing key reads as 0, so the first call returns true. For example, a true result at
		// 10:00 stores 23:59:59 of that day, so a call at 23:00 returns false and a call at 00:01
		// the next day returns true.
		if(curTimeInMills <= tmpTimeInMills) {
			return false;
		} else {
			Calendar c = Calendar.getInstance();
			// Calendar.set leaves the milliseconds from the current time in place, so the stored
			// value falls within the final second of the day.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			long newTimeInMills = c.getTimeInMillis();
			getInstance().setConfig(context, LogMessageBuilder.concat(TODAY_MAX_TIME_MILLS, key), newTimeInMills);
			return true;
		}
	}
	
	public synchronized void registerTimeTicker(Context context, final AbsTimeTickerRunnable runnable) {
		// The check uses equals. An equal task that is already listed keeps its place and its own
		// update time, and only its adjust, thread and interval settings are copied from the new
		// object.
		if(!mTimeTickerRunnableList.contains(runnable)) {
			mTimeTickerRunnableList.add(runnable);
		} else {
			AbsTimeTickerRunnable registered = mTimeTickerRunnableList.get(mTimeTickerRunnableList.indexOf(runnable));
			registered.updateCanAdjust(runnable.mCanAdjust);
			registered.updateUseMainThread(runnable.mUseMainThread);
			registered.updateIntervalMillis(runnable.mIntervalMillis);
		}
		// The passed object, not the listed one, is checked and performed.
		if(runnable != null && runnable.needPerform(mContext)){
			runnable.perform(mContext);
		}
	}
	
	
	public synchronized void unRegisterTimeTicker(Context context, AbsTimeTickerRunnable runnable) {
		// Marking the task destroyed makes its needPerform return false from now on, even where
		// the object is still referenced.
		runnable.destroy();
		if(mTimeTickerRunnableList.contains(runnable)) {
			mTimeTickerRunnableList.remove(runnable);
		}
	}
	
	
	public void check(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Holding the manager lock keeps register and unregister from changing the list
				// during the scan. perform only posts work or starts threads, so the lock is held
				// briefly.
				synchronized (TimeTickerManager.this) {
					
					for (AbsTimeTickerRunnable runnable : mTimeTickerRunnableList) {
						if(runnable != null && runnable.needPerform(mContext)){
							runnable.perform(mContext);
						}
					}
				}
			}
		}).start();
		
	}
	
	
	public  SaveTime getSaveTime(){
	    return mSaveTime;
	}

	/**
	 * Stores three keys per service name: the last finish time under the bare name, the daily
	 * count under name plus _count, and the day of that count under name plus _day.
	 */
	public  class SaveTime extends AbsConfigSharedPreference{
		public final String COUNT  = "_count";
		public final String DAY  = "_day";


		public SaveTime(Context context) {
			super(context);
		}

		//获取今天的日期
		public  int getDayNow(){
			Calendar calendar = Calendar.getInstance();
			int yearNow = calendar.get(Calendar.YEAR);
			int monthNow = calendar.get(Calendar.MONTH) ;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// The month is zero-based, so March 15 of year Y gives Y*10000+215. The values grow
			// with the date, so comparing them with > orders days correctly.
			int now = yearNow*10000+monthNow*100+day;
			return now;
		}

		/**
		 * Returns -2 for an empty name, -1 when no day has been stored yet, 0 when the stored day
		 * is before today, and otherwise the stored count.
		 */
		public int getServiceUpdateCountInDay(Context context , String serviceName){
			if(TextUtils.isEmpty(serviceName)){
				return -2;
			}

			int lastday = getConfig(context, serviceName+DAY, 0);
			if(lastday == 0){
				return -1;
			}
			int day =  getDayNow();
			if(day > lastday){
				return 0;
			}
			return getConfig( context , serviceName+COUNT , -1 );
		}

		public long getServiceUpdateTime(Context context , String serviceName){
			if(TextUtils.isEmpty(serviceName)){
                return 0;
			}
			return getConfig(context , serviceName , 0L);
		}

		public void updateServiceUpdateCountInDay(Context context , String serviceName){
			if(TextUtils.isEmpty(serviceName)){
				return;
			}
			String key1 = serviceName+DAY;
			int lastday = getConfig(context, key1, 0);
			int day =  getDayNow();

			int count = 0;
			// On a new day, today is stored and the count restarts from 0, so the first finish of
			// the day saves 1.
			if(day > lastday){
				setConfig(context, key1, day);
			}else{
				count = getConfig(context , serviceName+COUNT , 0);
			}

			count++;
			setConfig(context , LogMessageBuilder.concat(serviceName, COUNT) , count);
		}

		public void updateServiceUpdateTime(Context context , String serviceName, long updateTime){
			if(TextUtils.isEmpty(serviceName)){
				return;
			}
			setConfig(context, serviceName , updateTime);
		}

		@Override
		public int getTabMode(Context context) {
			// This shares one preferences table with the outer manager.
			return Context.MODE_PRIVATE;
		}

		@Override
		public String getTabName(Context context) {
			return "__toollib_ticker_updatetime";
		}
	}

	
	/**
	 * Base class for a periodic task; subclasses implement onPerform and return true when a run
	 * should count as finished.
	 */
	public static abstract class AbsTimeTickerRunnable {
		public boolean mIsDestroy;
		public String mServiceName;
		public boolean mCanAdjust;
		public boolean mUseMainThread;
		public long mIntervalMillis;
		public long mUpdateTime;
		public static final Handler mHandler = new Handler(Looper.getMainLooper());
		public Context mContext;

		public abstract boolean onPerform(Context context, int updateCountInDay);

		public AbsTimeTickerRunnable(Context context, String serviceName, boolean canAdjust, boolean useMainThread, long intervalMillis) {
			// Keeps the application context unless the given context already is the Application.
			if(!( context instanceof Application)) {

				mContext = context.getApplicationContext();
			} else {
                mContext = context;
            }
            mServiceName = serviceName;
			mCanAdjust = canAdjust;
			mIntervalMillis = intervalMillis;
			mUseMainThread = useMainThread;
			// The persisted finish time carries the interval across process restarts; a task that
			// has never finished reads 0 and so is due at once.
			mUpdateTime = getInstance().getSaveTime().getServiceUpdateTime(context, getServiceName());
		}

		public final void updateCanAdjust(boolean canAdjust) {
			mCanAdjust = canAdjust;
		}

		public final void updateUseMainThread(boolean useMainThread) {
			mUseMainThread = useMainThread;
		}

		public final void updateIntervalMillis(long intervalMillis) {
			mIntervalMillis = intervalMillis;
		}

		
		public final synchronized void destroy() {
			mIsDestroy = true;
		}
		
		public final synchronized void reset() {
			mIsDestroy = false;
		}
		
		public final String getServiceName() {
			return mServiceName;
		}

		public boolean needPerform(Context context) {
			if(mIsDestroy) {
				return false;
			}
			// With a TEN_MINUTE interval and a last finish at 12:00, the task becomes due from
			// 12:10 onward.
			long curMillis = System.currentTimeMillis();
			// Due once the interval has passed since the last finish.
			return curMillis - mUpdateTime >= mIntervalMillis;
		}
		
		
		public final void perform(final Context context) {
			// The settings are read once, so the thread choice and the delay come from one
			// consistent snapshot.
			final boolean useMainThread = mUseMainThread;
			final boolean canAdjust = mCanAdjust;
			long adjustInMills = 0;
			if(canAdjust) {
			 	Random random = new Random(System.nanoTime());
				// Masking the sign bit keeps the value non-negative, which makes the delay a whole
				// number of seconds from 0 to 39; for example, 57 % 40 = 17 gives 17000 ms.
				adjustInMills = (random.nextInt() & Integer.MAX_VALUE) % 40 * 1000L;
			}

			final long abs = adjustInMills;
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					int updateCountInDay = getInstance().getSaveTime().getServiceUpdateCountInDay(mContext, getServiceName());

					// Only a true result records the finish, so after a false result the task
					// stays due on the next tick.
					if(onPerform(mContext, updateCountInDay)) {
						performedFinished();
					}
				}
				
			};
			
			// Main-thread tasks go through the shared main-looper handler. Other tasks get a new
			// thread for each run, and that thread first sleeps out the random delay.
			if(useMainThread) {
				if(canAdjust) {
					mHandler.postDelayed(r, abs);
				} else {
					mHandler.post(r);
				}
			} else {
				if(canAdjust) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(abs);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							r.run();
						}
					}).start();
				} else {
					new Thread(r).start();
				}
			}
		}
		
		/**
		 * Updates the in-memory time that needPerform uses, then persists the same time and the
		 * daily count.
		 */
		public final void performedFinished() {
			mUpdateTime = System.currentTimeMillis();
			getInstance().getSaveTime().updateServiceUpdateTime(mContext, getServiceName(), mUpdateTime);
			getInstance().getSaveTime().updateServiceUpdateCountInDay(mContext, getServiceName());
		}
		
		
	}

	@Override
	public int getTabMode(Context context) {
		return Context.MODE_PRIVATE;
	}

	@Override
	public String getTabName(Context context) {
		return "__toollib_ticker_updatetime";
	}
}
