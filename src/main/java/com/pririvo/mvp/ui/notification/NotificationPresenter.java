/*
 * Keeps the tool notification in step with device state and performs the quick actions the
 * receiver asks for. onCreate must run first: it stores the application context that the quick
 * actions and redraws check, and registers a memory listener and a brightness observer, both of
 * which redraw the notification; onDestroy removes them. Redrawing means sending COMMAND_UPDATE to
 * NotificationUiService. The brightness action walks a fixed cycle kept in the sNeedAuto and
 * needToZero flags, and a charging event may open the charging improver screen or post a reminder.
 */
package com.pririvo.mvp.ui.notification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.reminder.NotificationRemindManager;
import com.pririvo.mvp.ui.activity.ChargingImproverActivity;
import com.pririvo.mvp.ui.hiboard.utils.PhoneSettingsTool;
import com.common.lib.systemcleaner.module.memory.MemoryManager;
import com.obtazo.talent.permissions.PermissionCallbacks;
import com.obtazo.talent.permissions.PermissionsDog;
import com.obtazo.talent.permissions.impls.DefaultUIFactory;
import com.valrinor.filemanager.R;

import debug.log.AppLogger;

import java.util.HashMap;
import java.util.List;

public class NotificationPresenter implements NotificationContract.Presenter,
    MemoryManager.OptListener {
	public int currentPhoneTemp;

	public Context mContext;
	public String[] mHotWord;
	public ConnectivityManager mConnectivityMgr;
	public ConnectivityManager.NetworkCallback mNetworkCallback;
	public Vibrator mVibrator;

	public NotificationPresenter() {
	}

	@Override public String[] getHotWord() {
		return mHotWord;
	}

	@Override public void onChargingConnected(Context context) {
		chargingImprove(context);//充电后弹窗
	}

	/**
	 * Keeps the application context, not the one passed in; until this runs mContext is null, and
	 * every quick action, redraw and setHotWord returns early.
	 */
	@Override public void onCreate(Context context) {
		mContext = context.getApplicationContext();
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		MemoryManager.getInstance(mContext).addListener(this);
		PhoneSettingsTool.registerBrightnessObserver(mContext, mBrightnessObserver);
	}

	/**
	 * Does nothing before onCreate. The network callback is unregistered only when both fields are
	 * set and the API level is at least LOLLIPOP.
	 */
	@Override public void onDestroy() {
		if (mContext != null) {
			MemoryManager.getInstance(mContext).removeListener(this);
			PhoneSettingsTool.unregisterBrightnessObserver(mContext, mBrightnessObserver);

			if (mConnectivityMgr != null && mNetworkCallback != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					mConnectivityMgr.unregisterNetworkCallback(mNetworkCallback);
					mNetworkCallback = null;
					mConnectivityMgr = null;
				}
			}
		}
	}

	@Override public void onOpted(int cleanType) {
		refreshNotificationUi();
	}

	/**
	 * Without WRITE_SETTINGS it requests that permission through PermissionsDog with empty
	 * callbacks and collapses the status bar, and this press changes nothing. With it, each press
	 * steps brightness through 0.2, 0.4, 0.6, 0.8, 1.0, automatic mode, 0 and back to 0.2.
	 */
	@Override public void performBrightnessAction() {
		if (mContext == null) return;
		if (!PermissionsDog.hasPermissions(mContext,
				new String[] {Manifest.permission.WRITE_SETTINGS})) {
			PermissionsDog.getDefault()
					.newChain(mContext)
					.requestPermissions(Manifest.permission.WRITE_SETTINGS)
					.maxRetryCount(0)
					.showRationAutomic(false)
					.maxRationCount(1)
					.rationaleBundle(DefaultUIFactory.toDefaultRationBundle(null,
							mContext.getString(R.string.dialog_exit_virus_action),
							null,
							mContext.getString(R.string.open_brightness_permission), 0))
					.noticeOnDeniedPermanently(false)
					.callback(new PermissionCallbacks() {
						@Override
						public void onPermissionDenied(int requestCode,
								List<String> deniedPerms,
								List<String> deniedForever) {
						}

						@Override
						public void onPermissionGranted(int requestCode,
								List<String> grantedPerms,
								boolean isAllPermGranted) {
						}
					})
					.build()
					.request();
			PhoneSettingsTool.collapseStatusBar(mContext);
		} else {
			// sNeedAuto is set only when the previous press reached 1.0; this press switches to
			// automatic mode and arms needToZero for the next one.
			if (sNeedAuto) {
				sNeedAuto = false;
				if (!PhoneSettingsTool.isBrightnessModeAuto(mContext)) {
					PhoneSettingsTool.changeBrightnessMode(mContext);
					refreshNotificationUi();
					vibrate(50);
					needToZero = true;
					return;
				}
			}
			int brightNessValue = PhoneSettingsTool.getBrightness(mContext);
			float newLight = 0;
			sNeedAuto = false;
			// The press after automatic mode leaves it and writes brightness 0;
			// changeBrightnessMode is only called after the mode has been checked.
			if (needToZero && PhoneSettingsTool.isBrightnessModeAuto(mContext)) {
				PhoneSettingsTool.changeBrightnessMode(mContext);
				PhoneSettingsTool.setBrightness(mContext, 0f);
				vibrate(50);
				needToZero = false;
			} else {
				needToZero = false;
				// Thresholds are 10, 30, 50, 70 and 90 percent of 255. Example: a reading of 100
				// is below 127.5, so newLight is 6 and brightness becomes 0.6.
				if (brightNessValue < 25.5) {
					newLight = 2f;
					vibrate(50);
				} else if (brightNessValue < 76.5) {
					newLight = 4f;
					vibrate(50);
				} else if (brightNessValue < 127.5) {
					newLight = 6f;
					vibrate(50);
				} else if (brightNessValue < 178.5) {
					newLight = 8f;
					vibrate(50);
				} else if (brightNessValue < 229.5) {
					newLight = 10;
					vibrate(500);
					// The 1.0 step gets a longer 500 ms buzz and arms the automatic step for the
					// next press.
					sNeedAuto = true;
				} else {
					newLight = 0f;
					vibrate(50);
				}
				// Leaves automatic mode before the fixed value is written.
				if (PhoneSettingsTool.isBrightnessModeAuto(mContext)) {
					PhoneSettingsTool.changeBrightnessMode(mContext);
				}
				PhoneSettingsTool.setBrightness(mContext, (newLight / 10));
				refreshNotificationUi();
			}
		}
	}

	@Override public void performCellularAction() {
		if (mContext == null) return;
		vibrate(50);
		PhoneSettingsTool.changeCellularState(mContext);
	}

	@Override public void performRefreshStateAction() {
		refreshNotificationUi();
	}

	@Override public void performWifiAction() {
		if (mContext == null) return;
		vibrate(50);
		HashMap<String, String> map = new HashMap<>();
		map.put("op", PhoneSettingsTool.isWifiEnabled(mContext) ? "off" : "on");
		PhoneSettingsTool.changeWifiState(mContext);
	}

	@Override public void setHotWord(String[] strings) {
		if (mContext == null) return;
		mHotWord = strings;
		NotificationUiService.start(mContext, NotificationUiService.COMMAND_UPDATE);
	}

	@SuppressLint("MissingPermission") private void vibrate(int milliseconds) {
		if (mVibrator != null) {
			mVibrator.vibrate(milliseconds);
		}
	}

	/**
	 * sNeedAuto is static, so every presenter instance shares it; needToZero belongs to one
	 * instance.
	 */
	public static boolean sNeedAuto = false;
	public boolean needToZero = false;

	/**
	 * Handler() binds to the looper of the thread that builds the presenter; each brightness
	 * setting change redraws the notification.
	 */
	public final ContentObserver mBrightnessObserver = new ContentObserver(new Handler()) {
		@Override public void onChange(boolean selfChange) {
			refreshNotificationUi();
		}
	};

	/**
	 * Acts only in portrait, only while neither CleanApplication flag for the battery or remind
	 * screen is set, and only if the charging improver switch is on. Above Android P it posts a
	 * reminder notification; otherwise it starts ChargingImproverActivity with
	 * FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
	 */
	private void chargingImprove(Context context) {//节电
		AppLogger.log("chargingImprove 1 ");
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& !CleanApplication.isHiBoardBatteryActivity
				&& !CleanApplication.isRemindActivityShow) {
			boolean switchStatus = Preferences.getChargingImproverSwitch(context);
			if (switchStatus) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
					NotificationRemindManager.getInstance().pushCharingNotification(context);
				} else {
					AppLogger.log("chargingImprove 2");
					Intent intent = new Intent(context, ChargingImproverActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			return;
		}
	}

	private boolean moreThan1day() {
		// Both times are in seconds; the result is true once more than 86400 seconds, one day,
		// have passed since the stored time.
		long currentTimes = System.currentTimeMillis() / 1000;
		long saveTime = Preferences.getChargingImproverGuideCDTime(mContext);
		if (currentTimes - saveTime > 24 * 60 * 60) {
			return true;
		}
		return false;
	}

	public void refreshNotificationUi() {
		if (mContext == null) return;
		NotificationUiService.start(mContext, NotificationUiService.COMMAND_UPDATE);
	}
}
