/*
 * Declares the app-usage statistics contract, which a subclass implements: ad show and click
 * counts and ltv values, install, use, active and alive day counts, continuous-use streaks,
 * version upgrade data and referrer delivery. A single shared instance comes from getInstance,
 * which builds AppUseInfoImpl lazily. Callers set callbacks through the chaining setters and then
 * call init, which runs the subclass onInit once and marks the instance as initialized when it
 * returns. Day-change, referrer and high-ltv listeners are registered through the abstract methods
 * and notified by the implementation.
 */
package com.common.lib.appusage;

import android.content.Context;

import com.common.lib.protocol.manage.IManager;

/**
 * 应用统计信息,需要先设置,再调用{@link #init()}方法
 * 客户端可以直接使用的方法有getXXX()系列:日活,留存,升级相关判断以及获取广告相关ltv,全局ltv由广告相关ltv计算获得
 * @see #init()
 */
public abstract class AppUseInfo implements IManager<String> {

	/**
	 * 主动上报参数key
	 */
	public static final String COMMAND_DAILY_ACTIVE_REPORT = "daily_active";

	/**
	 * 状态上报参数key
	 */
	public static final String COMMAND_DAILY_ALIVE_REPORT = "daily_report";

	/**
	 * 主动上报参数key(废弃，不兼容新后台)
	 * @deprecated
	 */
	@Deprecated
	public static final String COMMAND_DAILY_REPORT = COMMAND_DAILY_ALIVE_REPORT;

	/**
	 * Volatile so that the double-checked read in getInstance sees a fully constructed object
	 * published by another thread.
	 */
	public static volatile AppUseInfo sInstance;
	
	public static AppUseInfo getInstance() {
		// The unlocked check skips synchronization once the instance exists. The second check
		// inside the lock stops two threads that both saw null from each creating an instance.
		if (sInstance == null) {
			synchronized (AppUseInfo.class) {
				if (sInstance == null) {
					sInstance = new AppUseInfoImpl();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Each change callback carries both the previous and the new value, so a receiver can compare
	 * them without keeping its own copy.
	 */
	public interface AdCallBack {
		void onAdShowCountChange(Context context, long oldValue, long newValue);

		void onAdClickCountChange(Context context, long oldValue, long newValue);

		void onAdAllLtvChange(Context context, int oldLtvLevel, int newLtvLevel);

		void onAdShowLtvChange(Context context, int oldLtvLevel, int newLtvLevel);

		void onAdClickLtvChange(Context context, int oldLtvLevel, int newLtvLevel);
	}

	public interface UseCallback {
		void onInstallDayCountChange(Context context, long oldValue, long newValue);

		void onUseDayCountChange(Context context, long oldValue, long newValue);

		void onNowMaxContinuousUseDayCountChange(Context context, long oldValue, long newValue);

		void onHistoryMaxContinuousUseDayCountChange(Context context, long oldValue, long newValue);
	}

	/**
	 * This class never assigns it; the implementation is left to fill it.
	 */
	public Context mApplicationContext;
	public AdCallBack mAdCallback;
	public UseCallback mUseCallback;
	/**
	 * Volatile so that the unlocked check in init sees a value set by another thread.
	 */
	public volatile boolean isInit = false;

	/**
	 * 初始化
	 */
	public abstract void onInit();

	/**
	 * 记录广告展示次数
	 * @param show 展示类型
	 */
	public abstract void addAdShowCount(int show);

	/**
	 * Records a show with type 0. The click overload below does the same with click type 0.
	 */
	public final void addAdShowCount() {
		addAdShowCount(0);
	}

	public abstract void addAdClickCount(int clickType);

	public final void addAdClickCount() {
		addAdClickCount(0);
	}

	/**
	 * 获取广告展示ltv
	 * @return 广告展示ltv
	 */
	public abstract double getAdShowLtv();

	/**
	 * 获取广告点击ltv
	 * @return 广告点击ltv
	 */
	public abstract double getAdClickLtv();

	/**
	 * 获取有广告的ltv
	 * @return 有广告的ltv
	 */
	public abstract double getAdAllLtv();

	/**
	 * 获取广告展示次数
	 * @return 广告展示次数
	 */
	public abstract long getAdShowCount();

	/**
	 * 获取广告点击次数
	 * @return 广告点击次数
	 */
	public abstract long getAdClickCount();

	/**
	 * 手动上报时，手动传入的转化ltv
	 * @param ltv ltv
	 */
	public abstract void setActiveReportLtv(String ltv);
	
	/**
	 * 设置默认解析时区
	 */
	public abstract void setDefaultZoneOffset(long offSetSecond);

	/**
	 * 获取默认时区
	 */
	public abstract long getDefaultZoneOffset();

	/**
	 * 读取事件
	 * @param minAll 计入统计最小的第三方广告ltv
	 * @param maxAll 计入统计最大的第三方广告ltv
	 * @param alway 达到minAll后经过的自然时间,超过这个时长,会回调
	 */
	public abstract void addHighLtvCallback(long minAll, long maxAll, long alway, AdHighLtvCallBack callback);

	public abstract void registerActiveDayChange(ActiveDayChangeListener listener);

	public abstract void unregisterActiveDayChange(ActiveDayChangeListener listener);

	public abstract void registerAliveDayChange(AliveDayChangeListener listener);

	public abstract void unregisterAliveDayChange(AliveDayChangeListener listener);

	public abstract void addUseDay();

	public abstract void addOpenCount();

	public abstract int getOpenCount();

	public abstract long getUseDayCount();

	public abstract long getInstallDayCount();

	public abstract long getActiveDayCount();

	/**
	 * 存活的天数
	 */
	public abstract long getAliveDayCount();

	/**
	 * 最大持续使用天数（持续两天则为2）
	 */
	public abstract long getNowMaxContinuousUseDayCount();

	/**
	 * 最大持续使用天的开始时间（比如开始时间是2022-12-12 09:34 则是这个时间的时间戳，不是这天的0时）
	 */
	public abstract long getNowMaxContinuousUseDayStartTime();

	/**
	 * 历史最大持续使用天数（最大持续2天，在后续使用3天之后为变为3）
	 */
	public abstract long getHistoryMaxContinuousUseDayCount();

	/**
	 * 历史最大持续使用日期的开始时间（比如开始时间是2022-12-12 09:34 则是这个时间的时间戳，不是这天的0时）
	 */
	public abstract long getHistoryMaxContinuousUseDayStartTime();

	/**
	 * 安装时间
	 */
	public abstract long getInstallTime();


	/**
	 * 当日的活跃次数
	 */
	public abstract long getActiveTodayCount();

	/**
	 * 累计的活跃次数
	 */
	public abstract long getActiveLifeCount();

	/**
	 * 本次升级的版本号
	 */
	public abstract int getUpdateVersion();

	/**
	 * 版本号
	 */
	public abstract int getVersionCode();

	/**
	 * 版本名称
	 */
	public abstract String getVersionName();

	/**
	 * 升级的时间
	 */
	public abstract long getUpdateTime();

	/**
	 * 获取referer
	 */
	public abstract String getReferrer();

	/**
	 * 手动通知referrer
	 */
	public abstract void notifyReferrer(String referrer);

	/**
	 * 注册referrer监听
	 */
	public abstract void registerReferrer(ReferrerListener listener);

	/**
	 * 取消注册referrer监听
	 */
	public abstract void unregisterReferrer(ReferrerListener listener);

	/**
	 * 本版本号没有统计过的新的一天(从0时开始)
	 * @return true:新的一天
	 * false:重复一天
	 */
	public abstract boolean needStatisticalDay();

	/**
	 * 是否需要升级
	 * @return true:需要升级
	 * false:不需要升级
	 */
	public abstract boolean hasUpdate(Context context);

	/**
	 * 设置控制上报天数
	 * @param days
	 */
	public abstract void setActiveReportController(int[] days);

	public abstract void sendReferrer();

	public abstract void sendDeepLink();


	/*****************下面是final方法********************************/
	/**
	 * 初始化
	 */
	public final void init(){
		// Locks the same AppUseInfo.class monitor as getInstance, so the two locked blocks never
		// run at the same time.
		if(!isInit){
			synchronized (AppUseInfo.class) {
				if(!isInit){
					onInit();
					// The flag is set only after onInit returns, so if onInit throws, isInit stays
					// false and the next init call tries again.
					isInit = true;
				}
			}
		}
	}
	
	/**
	 * Returns this so the callback setters can be chained before init, as in
	 * getInstance().setAdCallback(a).setUseCallback(u).init().
	 */
	public final AppUseInfo setAdCallback(AdCallBack callback) {
		this.mAdCallback = callback;
		return this;
	}
	
	public final AppUseInfo setUseCallback(UseCallback callback) {
		this.mUseCallback = callback;
		return this;
	}
	
	/**
	 * 高ltv的回调
	 */
	public interface AdHighLtvCallBack {
		/**
		 * ltv高于等于minAll的广告占总广告数的always%回调
		 */
		void onHighLtvAccomplish(long minAll, long maxAll, long always, long adAll, long minCurrent, long maxCurrent);
	}

	/**
	 * The body is empty; a listener takes its callback methods from
	 * FunctionRecord.OnFunctionRecordChange.
	 */
	public interface ActiveDayChangeListener extends FunctionRecord.OnFunctionRecordChange {

	}

	public interface AliveDayChangeListener {
		void onAliveDayChange(long currentTime);
	}

	public interface ReferrerListener {
		void onReferrer(String referrer);
	}
}
