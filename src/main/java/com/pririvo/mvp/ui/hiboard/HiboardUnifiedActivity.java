/*
 * Runs a scan, clean and finish flow for one of three modes (boost, CPU cooler, battery saver),
 * picked by the "FROM" extra. onCreate reads the extras, maps the mode to a finish-page type,
 * registers on EventBus, builds the handler, and prepares the interstitial ad; initView then
 * starts the mode's scan or plays the finish animation directly. The scan fetches tasks on a
 * worker thread and posts to MyHandler, which shows ScanResultFragment or starts cleaning through
 * CleanInAppEvent. A MessageEvent or an empty result ends in startFinishAnim, the ad, and
 * FinishGuideActivity. currentState, items and the dialog/exit flags are shared by the handler,
 * the EventBus subscribers and the back-press logic.
 */
package com.pririvo.mvp.ui.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.pririvo.CleanApplication;
import com.pririvo.app.event.ChangeHomePageToAdPageEvent;
import com.pririvo.app.event.CleanInAppEvent;
import com.pririvo.app.event.CleanStartEvent;
import com.pririvo.app.event.ProcessFinishEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.TargetTaskFetcher;
import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.mvp.model.entity.MessageEvent;
import com.pririvo.mvp.model.entity.TaskInfo;
import com.pririvo.mvp.ui.LoadPointTextView;
import com.pririvo.mvp.ui.activity.finishguide.FinishGuideActivity;
import com.pririvo.mvp.ui.dialog.OnActionListener;
import com.pririvo.mvp.ui.dialog.ScanExitDialog;
import com.pririvo.mvp.ui.fragment.HibernatingFragment;
import com.pririvo.mvp.ui.fragment.ScanResultFragment;
import com.pririvo.mvp.ui.hiboard.base.ProgressState;
import com.pririvo.mvp.ui.hiboard.utils.RecommonParseUtlis;
import com.pririvo.mvp.ui.notification.NotificationUiService;
import com.pririvo.mvp.ui.view.CleanAlphaIconView;
import com.google.android.gms.common.util.CollectionUtils;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.InterstitialAdManager;

import debug.log.AppLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParserException;

public class HiboardUnifiedActivity extends PermissionBaseActivity {

	public Context mContext;
	/**
	 * Taken from the no-argument getInstance, falling back to getInstance(mContext) when that
	 * returns null; initAd runs in onCreate and showAd at the end of startFinishAnim's animation.
	 */
	public InterstitialAdManager interstitialAdManager;

	/**
	 * Built in onCreate before initView, because initView can start loadTask, whose worker thread
	 * posts to this handler; onDestroy clears its queue so a delayed scan message is never
	 * delivered after destroy.
	 */
	public Handler handler;

	public LottieAnimationView cleanLottieAnimationView;

	public LottieAnimationView scanLottieAnimationView;

	public LottieAnimationView finishLottieAnimationView;

	public CleanAlphaIconView cleanAlphaIconView;

	public ScanResultFragment scanResultFragment;

	public HibernatingFragment hibernatingFragment;

	/**
	 * Copied from the "come_start_time" extra, or set to the current time when that is zero or
	 * negative; passed on to ProcessFinishEvent and to every FinishGuideActivity launch.
	 */
	public long processStartTime;

	/**
	 * The state in which the exit dialog was first shown; once currentState differs from it,
	 * onBack exits without asking again.
	 */
	public ProgressState firstShowExitState;

	public ImageView back;
	public TextView title;
	public TextView scanStateText;

	public TextView cleanStateText;
	public TextView finishStateText;

	public TextView batteryOptimizeCount;

	public TextView batteryAppDesc;

	public LinearLayout appCountLayout;
	public ConstraintLayout mBgLayout;

	/**
	 * Moves to SCAN_RESULT when the handler gets the scan message and to CLEANING on
	 * CleanStartEvent, CleanInAppEvent or a confirmed clean in the type 2 exit dialog; onBack
	 * chooses its dialog from it.
	 */
	public ProgressState currentState = ProgressState.SCANING;

	public TextView appCount;

	public LottieAnimationView batteryCleanAnimation;

	/**
	 * Entry label: "home" makes loadAniFinish post ChangeHomePageToAdPageEvent instead of opening
	 * the finish page, and isFromOutApp on it feeds autoClean, the type 2 dialog and
	 * goToFinishPage.
	 */
	public String come_from = "";

	/**
	 * True when the entry is from outside the app or all permissions are granted; the scan result
	 * then skips ScanResultFragment and starts cleaning at once.
	 */
	public boolean autoClean;

	/**
	 * Set by the dialog's show and dismiss listeners; while true, the handler holds back both the
	 * empty-result finish and auto-clean so they don't run under the dialog.
	 */
	public boolean isExitDialogShowing;

	/**
	 * True from startFinishAnim until the ad closes or the animation is cancelled; onPause rewinds
	 * the finish animation only while it is set.
	 */
	public boolean finishAnimStart = false;

	public FragmentManager fragmentManager = getSupportFragmentManager();

	public FragmentTransaction transaction;

	/**
	 * The mode constant; replaced by the "FROM" extra whenever the intent is present.
	 */
	public String from = PHONE_BOOST;

	public LoadPointTextView loadPointTextView;

	/**
	 * Set by exit() and checked by the finish-animation listeners, so a user exit does not also
	 * open the finish page.
	 */
	public boolean isClickToFinish = false;

	/**
	 * Marks that onPause rewound the finish animation, so onResume plays it again from frame 0.
	 */
	public boolean isHomeWhenFinishAnimStart = false;

	/**
	 * From the NEEDSCAN extra, false when absent; initView runs dealWithScan when true and
	 * loadAniFinish otherwise.
	 */
	public boolean needscan = true;

	public static final String NEEDSCAN = "needscan";

	public static final String BATTERY_SAVER = "battery_saver";

	public static final String CPU_COOLER = "cpu_cooler";

	public static final String PHONE_CLEAN = "phone_clean";

	public static final String PHONE_BOOST = "phone_boost";

	public static final int TIMER = 2;

	/**
	 * Written by loadTaskHiboard on the worker thread and read on the main thread only after the
	 * handler message it posts; auto-clean shuffles it in place.
	 */
	public List<TaskInfo> items;

	/**
	 * Set in onMessageEvent; after that showExitDialog and resumeAnim pause and resume the finish
	 * animation instead of the hibernating fragment.
	 */
	public boolean isCleanFinish;

	/**
	 * Minimum milliseconds between scan start and the handler message: a fetch of 1500 ms delays
	 * the message by 2500 ms, one of 5000 ms sends it at once.
	 */
	public static int SPACE_FOR_NEXT = 4000;

	/**
	 * FinishGuideActivity constant for the mode, left at -1 when from is empty or unknown; given
	 * to ScanExitDialog and ProcessFinishEvent.
	 */
	public int type = -1;

	public String function;

	/**
	 * Finish-page type for the no-scan path, set by initTitles (1 boost, 4 cooler, 2 battery, 0
	 * other) and used in loadAniFinish.
	 */
	public int adPageType = 2;

	public boolean isDestory;

	/**
	 * Page tag posted with ProcessFinishEvent from exit(); each mode sets it as its scan or result
	 * stage begins.
	 */
	public String currentPage;

	public int randomBatteryAppCount;

	/**
	 * Order matters: the extras must be read before getTypeWithAction and initView use from, and
	 * the handler must exist before initView can start the scan.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hiboard_unified);
		mContext = this;
		// Reference point for CleanInAppEvent, which keeps the hibernation screen up until at
		// least 8000 ms after this moment.
		startTime = System.currentTimeMillis();
		getDataWithIntent();
		handler = new MyHandler(HiboardUnifiedActivity.this);
		getTypeWithAction();
		EventBus.getDefault().register(this);
		autoClean = CleanToolUtils.isFromOutApp(come_from) || SystemUtils.isAllPermissionGranted(mContext);
		interstitialAdManager = InterstitialAdManager.getInstance();
		if (interstitialAdManager == null) {
			interstitialAdManager = InterstitialAdManager.getInstance(mContext);
		}
		interstitialAdManager.initAd();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestory = true;
		if (handler != null) {
			// Drops the possibly delayed scan message so MyHandler does not touch views after
			// destroy.
			handler.removeCallbacksAndMessages(null);
		}
		// Clears the flag the battery-saver scan sets in dealWithScan.
		CleanApplication.isHiBoardBatteryActivity = false;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only an interrupted finish animation is rewound to frame 0 and flagged, so onResume
		// restarts it rather than resuming mid-way.
		if (finishAnimStart) {
			if (finishLottieAnimationView != null) {
				finishLottieAnimationView.cancelAnimation();
				finishLottieAnimationView.setFrame(0);
				isHomeWhenFinishAnimStart = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isHomeWhenFinishAnimStart) {
			if (finishLottieAnimationView != null) {
				finishLottieAnimationView.playAnimation();
				finishAnimStart = true;
			}
		}
	}

	/**
	 * activity 生命周期内取的数据
	 */
	public long startTime;

	/**
	 * Fills come_from, from, needscan and the start time from the launch extras; with a null
	 * intent the field defaults stay.
	 */
	private void getDataWithIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			come_from = intent.getStringExtra("come_from");
			from = intent.getStringExtra("FROM");
			needscan = intent.getBooleanExtra(NEEDSCAN, false);
			AppLogger.log("needscan :: " + needscan);
			AppLogger.log("from :: " + from);
			AppLogger.log("come_from :: " + come_from);
			processStartTime = intent.getLongExtra("come_start_time", 0);
			randomBatteryAppCount = intent.getIntExtra("random_app_count", 0);
			// A missing or non-positive start time falls back to now, so durations are measured
			// from this activity's creation.
			if (processStartTime <= 0) {
				processStartTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Maps from to an index (battery 0, cooler 1, boost 2) and then to type and function; an
	 * unknown mode gives -1 and leaves type at -1 and function null, and an empty one changes
	 * nothing.
	 */
	private void getTypeWithAction() {
		if (!TextUtils.isEmpty(from)) {
			// 获取页面类型
			int action;
			if (from.equals(CPU_COOLER)) {
				action = 1;
			} else if (from.equals(PHONE_BOOST)) {
				action = 2;
			} else if (from.equals(BATTERY_SAVER)) {
				action = 0;
			} else {
				action = -1;
			}
			switch (action) {
				case 0:
					type = FinishGuideActivity.BATTERY_SAVER;
					function = "battery";
					break;
				case 1:
					type = FinishGuideActivity.CPU_COOL;
					function = "cpu";
					break;
				case 2:
					type = FinishGuideActivity.PHONE_BOOST;
					function = "boost";
					break;
			}
		}
	}

	/**
	 * Used only on the no-scan path: sets the title, hides the scan text for the cooler, and picks
	 * adPageType, which is reset to 2 first so battery keeps 2; any exception, such as from being
	 * null, is logged and the rest skipped.
	 */
	private void initTitles() {
		try {
			if (title == null || scanStateText == null)
				return;
			adPageType = 2;
			if (from.equals(CPU_COOLER)) {
				title.setText(R.string.hiboard_out_item_cpu);
				scanStateText.setVisibility(View.GONE);
				adPageType = 4;
			} else if (from.equals(PHONE_BOOST)) {
				title.setText(R.string.custom_screen_boost);
				scanStateText.setVisibility(View.VISIBLE);
				adPageType = 1;
			} else if (from.equals(BATTERY_SAVER)) {
				title.setText(R.string.hiboard_out_item_battery);
				scanStateText.setVisibility(View.VISIBLE);
			} else {
				adPageType = 0;
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * 启动方法
	 *
	 * @param context
	 * @param fromActive 功能来源，如 phone_boost、cpu_cooler、battery_saver
	 * @param needscan 是否需要扫描，若为true，则进入页面后立即扫描数据，否则直接播放完成动画
	 * @param com_from 入口
	 * @param come_start_time 入口启动时间
	 */
	@SuppressLint("WrongConstant")
	public static void launch(Context context, String fromActive, boolean needscan, String com_from, long come_start_time) {
		Intent intent = new Intent(context, HiboardUnifiedActivity.class);
		// A non-Activity context can only start an activity with FLAG_ACTIVITY_NEW_TASK;
		// "random_app_count" is not put, so it arrives as 0.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(NEEDSCAN, needscan);
		intent.putExtra("FROM", fromActive);
		intent.putExtra("come_from", com_from);
		intent.putExtra("come_start_time", come_start_time);
		context.startActivity(intent);
	}

	/**
	 * 加载加载完成动画
	 */
	private void loadAniFinish() {
		// No-scan path: hides the scan view and plays the finish animation; at its end, unless the
		// user exited, a "home" entry posts ChangeHomePageToAdPageEvent and leaves this screen
		// open, while any other entry finishes and opens FinishGuideActivity with adPageType.
		scanLottieAnimationView.setVisibility(View.GONE);
		finishLottieAnimationView.setAnimation("finish.json");
		finishStateText.setVisibility(View.VISIBLE);
		finishLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@SuppressLint("WrongConstant")
			@Override
			public void onAnimationEnd(Animator animation) {
				finishStateText.setVisibility(View.GONE);
				finishLottieAnimationView.setVisibility(View.GONE);
				if (!isClickToFinish) {
					if (TextUtils.equals(come_from, "home")) {
						EventBus.getDefault().post(new ChangeHomePageToAdPageEvent(adPageType));
					} else {
						if (TextUtils.equals(come_from, "home")) {
							EventBus.getDefault().post(new ChangeHomePageToAdPageEvent(adPageType));
						} else {
							AppLogger.log("loadAniFinish :: FinishGuideActivity");
							finish();
							FinishGuideActivity.launch(mContext, adPageType, "", come_from, false, processStartTime);
						}
					}
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		finishLottieAnimationView.playAnimation();
	}

	/**
	 * Each call builds a one-shot single-thread executor; shutdown after execute still lets the
	 * queued task run, then the thread ends. what comes back as the handler message's what.
	 */
	private void loadTask(final int what) {
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {
			@Override
			public void run() {
				loadTaskHiboard(what);
			}
		});
		service.shutdown();
	}

	/**
	 * Runs on the worker thread: fetches the stoppable tasks and flags those whose package name
	 * matches a recommended-awake entry; a parse failure is printed and the unflagged list is
	 * kept.
	 */
	private void loadTaskHiboard(int what) {
		long start = System.currentTimeMillis();
		items = TargetTaskFetcher.getTaskCanbeStop(this);
		if (items != null && items.size() > 0) {
			try {
				List<TaskInfo> recommendBeans = RecommonParseUtlis.getRecommendAwakeBeans(mContext);
				if (recommendBeans != null && recommendBeans.size() > 0) {
					for (TaskInfo item : items) {
						for (TaskInfo bean : recommendBeans) {
							if (bean.getPackname().equals(item.getPackname())) {
								item.setRecommAwake(true);
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		// Pads the wait so the message arrives no sooner than SPACE_FOR_NEXT after the fetch
		// began, even on a fast fetch.
		long duration = System.currentTimeMillis() - start;
		Message message = handler.obtainMessage();
		message.what = what;
		if (duration >= SPACE_FOR_NEXT) {
			handler.sendMessage(message);
		} else {
			handler.sendMessageDelayed(message, SPACE_FOR_NEXT - duration);
		}
	}

	/**
	 * Created on the main thread in onCreate, so with no looper given its messages run on the main
	 * looper; the activity is read through the weak reference on each message.
	 */
	public class MyHandler extends Handler {
		public WeakReference<HiboardUnifiedActivity> mActivity;

		public MyHandler(HiboardUnifiedActivity mActivity) {
			super();
			this.mActivity = new WeakReference<HiboardUnifiedActivity>(mActivity);
		}

		/**
		 * Stops the scan animation and loading dots, then either shows ScanResultFragment with the
		 * items and result type, or, with autoClean, starts cleaning right away unless the exit
		 * dialog is up, in which case resumeAnim starts it later.
		 */
		private void showFragment(HiboardUnifiedActivity context, int type) {
			context.scanLottieAnimationView.cancelAnimation();
			context.loadPointTextView.stopLoadingAnim();
			context.scanLottieAnimationView.setVisibility(View.GONE);
			context.scanStateText.setVisibility(View.GONE);
			if (!autoClean) {
				context.scanResultFragment = ScanResultFragment.newInstance(type, come_from);
				context.scanResultFragment.setTaskInfoItems(context.items, type);
				// Skips the fragment transaction on an activity already destroyed.
				if (!context.isDestroyed()) {
					context.replaceFragment(context.scanResultFragment);
				}
			} else {
				if (!isExitDialogShowing) {
					onEvent(new CleanInAppEvent(true));
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// Only acts on a live, not destroyed activity; otherwise the message goes to the
			// default Handler handling.
			HiboardUnifiedActivity context = mActivity.get();
			if (context != null && !context.isDestory) {
				currentState = ProgressState.SCAN_RESULT;
				// An empty or null scan result skips the result page and goes straight to the
				// finish flow; if the dialog is showing, resumeAnim does this after the dialog is
				// cancelled.
				if (items == null || items.size() <= 0) {
					if (!isExitDialogShowing) {
						scanLottieAnimationView.cancelAnimation();
						loadPointTextView.stopLoadingAnim();
						scanStateText.setVisibility(View.GONE);
						scanLottieAnimationView.setVisibility(View.GONE);
						onMessageEvent(null);
					}
					return;
				}
				// Each mode loads with its own what: 0 for the cooler (result type 4), 1 for the
				// saver (type 2) and 2 for the boost (type 3).
				switch (msg.what) {
					case 0:
						showFragment(context, 4);
						break;
					case 1:
						currentPage = "saver_scanresult";
						showFragment(context, 2);
						break;
					case 2:
						currentPage = "boost_scanresult";
						showFragment(context, 3);
						break;
				}
			} else {
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Adds the fragment on top instead of replacing, so earlier ones stay until removeFragment;
	 * commitAllowingStateLoss keeps a commit after state save from throwing.
	 */
	public void replaceFragment(Fragment fragment) {
		//获取Fragment管理器
		// 开启事务
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.fl_fragment_container, fragment, null);
		transaction.commitAllowingStateLoss();
	}

	public void removeFragment(Fragment fragment) {
		transaction = fragmentManager.beginTransaction();
		transaction.remove(fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Back-press policy: SCANING and SCAN_RESULT show exit type 1, CLEANING shows the cleaning
	 * variant, and other states exit. Example: a first back during SCANING records SCANING; if the
	 * user cancels and cleaning later begins, the next back exits directly.
	 */
	private void onBack() {
		// 已弹过退出框且状态已变化时直接退出
		if (firstShowExitState != null && firstShowExitState != currentState) {
			exit();
		} else {
			if (currentState == ProgressState.SCANING) {
				showExitDialog(1, false);
			} else if (currentState == ProgressState.SCAN_RESULT) {
				// Dialog type 2, which offers to clean instead of leaving, appears only when
				// results exist and the entry came from outside the app.
				if (items != null && items.size() > 0 && CleanToolUtils.isFromOutApp(come_from)) {
					showExitDialog(2, false);
				} else {
					showExitDialog(1, false);
				}
			} else if (currentState == ProgressState.CLEANING) {
				showExitDialog(1, true);
			} else {
				exit();
			}
		}
	}

	/**
	 * 显示退出弹框
	 *
	 * @param exitType
	 * @param isCleaning 清理时候退出的弹框提示不一样
	 */
	private void showExitDialog(final int exitType, boolean isCleaning) {
		// Pauses whichever stage is running, the finish animation once cleaning finished and the
		// hibernation otherwise, so it can be resumed if the user stays.
		if (isCleanFinish) {
			if (finishLottieAnimationView != null) {
				finishLottieAnimationView.pauseAnimation();
			}
		} else {
			if (hibernatingFragment != null) {
				hibernatingFragment.pauseHibernating();
			}
		}
		final ScanExitDialog scanExitDialog = new ScanExitDialog(this, function, isCleaning, exitType, type);
		scanExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isExitDialogShowing = false;
			}
		});
		scanExitDialog.setActionListener(new OnActionListener() {
			@Override
			public void onNegativeClick() {
				if (scanExitDialog != null) {
					scanExitDialog.dismiss();
				}
				// For type 2, the negative button leaves and the positive one starts cleaning in
				// the result fragment (or exits if there is none); for other types, negative
				// resumes and positive exits.
				if (exitType == 2) {
					exit();
				} else {
					resumeAnim();
				}
			}

			@Override
			public void onPostiveClick() {
				if (scanExitDialog != null) {
					scanExitDialog.dismiss();
				}
				if (exitType == 2) {
					currentState = ProgressState.CLEANING;
					if (scanResultFragment != null)
						scanResultFragment.startClean();
					else
						exit();
				} else {
					exit();
				}
			}
		});
		scanExitDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				isExitDialogShowing = true;
			}
		});
		scanExitDialog.setCancleListener(new ScanExitDialog.OnBackCancelListener() {
			@Override
			public void onCancle() {
				resumeAnim();
			}
		});
		scanExitDialog.show();
		// Records only the first dialog's state, which onBack later compares against.
		if (firstShowExitState == null) {
			firstShowExitState = currentState;
		}
	}

	/**
	 * Called when the user stays after the exit dialog; it resumes the stage paused there or
	 * starts one the dialog held back.
	 */
	@SuppressLint("WrongConstant")
	public void resumeAnim() {
		if (isCleanFinish) {
			if (finishLottieAnimationView != null) {
				finishLottieAnimationView.resumeAnimation();
			}
			return;
		}

		// The empty-result finish skipped while the dialog was up runs now.
		if (currentState == ProgressState.SCAN_RESULT && (items == null || items.size() == 0)) {
			scanLottieAnimationView.cancelAnimation();
			loadPointTextView.stopLoadingAnim();
			scanStateText.setVisibility(View.GONE);
			scanLottieAnimationView.setVisibility(View.GONE);
			onMessageEvent(null);
			return;
		}

		// A scan still animating needs nothing; the pending handler message carries it on.
		if (scanLottieAnimationView != null && scanLottieAnimationView.isAnimating()) {
			return;
		}
		// Resumes a paused hibernation, or starts the auto-clean showFragment skipped while the
		// dialog was up.
		if (hibernatingFragment != null) {
			hibernatingFragment.resumeHibernating();
		} else if (autoClean) {
			onEvent(new CleanInAppEvent(true));
		}
	}

	/**
	 * isClickToFinish is set before finish so the finish-animation listeners will not open the
	 * finish page afterwards.
	 */
	public void exit() {
		isClickToFinish = true;
		EventBus.getDefault().post(new ProcessFinishEvent(type, processStartTime, currentPage));
		finish();
	}

	/**
	 * 释放内存完成
	 *
	 * @param event 事件
	 * @see MessageEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		// Also called with null from the handler and resumeAnim when nothing was found; removes
		// any result and hibernating fragments, then plays the mode's finish animation, with
		// battery saver taking the final branch.
		isCleanFinish = true;
		Fragment resultFragment = scanResultFragment;
		if (resultFragment != null) {
			removeFragment(resultFragment);
		}

		if (hibernatingFragment != null) {
			removeFragment(hibernatingFragment);
		}
		AppLogger.log("onMessageEvent");
		if (from.equals(CPU_COOLER)) {
			currentPage = "cooler_cooling";
			startFinishAnim(R.string.FM_CPU_Result_Interstitial_New, 4, "cooler_interstitial_show2");
		} else if (from.equals(PHONE_BOOST)) {
			startFinishAnim(R.string.FM_Boost_Result_Interstitial_New, 1, "boost_interstitial_show2");
		} else {
			startFinishAnim(R.string.FM_Saver_Result_Interstitial_New, 2, "saver_interstitial_show2");
		}
	}

	/**
	 * Plays the finish animation and, when it ends, shows the interstitial; only once the ad
	 * closes does it open the finish page, count a boost, and finish. finishAnimStart is set after
	 * play so onPause can rewind it.
	 */
	@SuppressLint("WrongConstant")
	private void startFinishAnim(final int pageType, final int finishType, final String tag) {
		AppLogger.log("startFinishAnim");
		finishLottieAnimationView.setVisibility(View.VISIBLE);
		finishLottieAnimationView.setAnimation("finish.json");
		finishLottieAnimationView.playAnimation();
		// The scan-time listeners of dealWithScan would open a second finish page.
		finishLottieAnimationView.removeAllAnimatorListeners();
		finishLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@SuppressLint("WrongConstant")
			@Override
			public void onAnimationEnd(Animator animation) {
				AppLogger.log("onAnimationEnd");
				interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
					@SuppressLint("WrongConstant")
					@Override
					public void onAdClose() {
						AppLogger.log("onAdClose");
						finishAnimStart = false;
						finishStateText.setVisibility(View.GONE);
						back.setVisibility(View.INVISIBLE);
						title.setVisibility(View.INVISIBLE);
						finishLottieAnimationView.setVisibility(View.GONE);
						goToFinishPage(pageType, finishType, tag, come_from);
						// finishType 1 is boost: on a new day the daily count is reset to 1 with a
						// fresh timestamp, otherwise it grows by one, e.g. a third boost the same
						// day turns 2 into 3.
						if (finishType == 1) {
							if (CleanToolUtils.isNewDay(Preferences.getLastBoostTime(HiboardUnifiedActivity.this))) {
								Preferences.setLastBoostTime(HiboardUnifiedActivity.this, System.currentTimeMillis());
								Preferences.setBoostTimesOneday(HiboardUnifiedActivity.this, 1);
							} else {
								int number = Preferences.getBoostTimesOneday(HiboardUnifiedActivity.this) + 1;
								Preferences.setBoostTimesOneday(HiboardUnifiedActivity.this, number);
							}
						}
						finish();
					}

					@Override
					public void onPreloadAd() {
						interstitialAdManager.preloadAd();
					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				finishAnimStart = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		finishAnimStart = true;
	}

	/**
	 * 跳转完成页
	 */
	public void goToFinishPage(int pageType, int cleanType, String tag, String comeFrom) {
		// canFinish is true when items is null or empty.
		AppLogger.log("goToFinishPage");
		boolean canFinish = CollectionUtils.isEmpty(items);
		boolean isFromOut = CleanToolUtils.isFromOutApp(comeFrom);
		// The finish page is launched only when all of these hold: something was found or the
		// entry came from outside the app, the user did not exit, this activity is not destroyed,
		// and at least one activity is alive. Otherwise only the caller's finish() closes the
		// screen.
		if ((!canFinish || isFromOut) && !isClickToFinish && !isDestory) {
			// 没有存活的 Activity 时不跳转完成页
			if (CleanApplication.getInstance().getActivityCount() == 0) {
				return;
			}
			// This activity finishes before the finish page is launched.
			finish();
			FinishGuideActivity.launch(mContext, cleanType, "", comeFrom, true, processStartTime, false);
		}
	}

	/**
	 * Binds the views, wires the battery clean animation, resets the exit flag and state, then
	 * runs the scan or the direct finish path according to needscan.
	 */
	public void initView() {
		back = (ImageView) findViewById(R.id.iv_back);
		title = (TextView) findViewById(R.id.tv_title);
		mBgLayout = findViewById(R.id.hiboard_bg_layout);
		scanStateText = (TextView) findViewById(R.id.tv_scan_animation_bottom);
		loadPointTextView = (LoadPointTextView) findViewById(R.id.tv_load_point_txt);
		// The loading dots start visible only for battery saver; the boost and cooler scans show
		// them in dealWithScan.
		if (!TextUtils.isEmpty(from) && from.equals(BATTERY_SAVER)) {
			loadPointTextView.setVisibility(View.VISIBLE);
		}
		appCount = (TextView) findViewById(R.id.tv_count_apps);
		cleanStateText = (TextView) findViewById(R.id.tv_clean_animation_bottom);
		finishStateText = (TextView) findViewById(R.id.tv_finish_animation_bottom);

		appCountLayout = (LinearLayout) findViewById(R.id.ll_appcount);
		scanLottieAnimationView = (LottieAnimationView) findViewById(R.id.lottie_animation_scan);
		cleanAlphaIconView = findViewById(R.id.clean_alpha_icon_view);
		batteryCleanAnimation = (LottieAnimationView) findViewById(R.id.lottie_battery_clean_animation);
		batteryOptimizeCount = (TextView) findViewById(R.id.tv_battery_optimize_count);
		batteryAppDesc = (TextView) findViewById(R.id.tv_battery_app_desc);

		// Battery clean sequence: on start, it shows the alpha icon and counts the optimize count
		// down to 0; on end, it hides the count and plays the finish animation.
		batteryCleanAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				batteryOptimizeCount.setVisibility(View.GONE);
				batteryAppDesc.setVisibility(View.GONE);
				finishLottieAnimationView.setAnimation("finish.json");
				finishLottieAnimationView.playAnimation();
				finishStateText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				if (cleanAlphaIconView != null && !cleanAlphaIconView.isRunning()) {
					cleanAlphaIconView.setVisibility(View.VISIBLE);
					// start is deferred with post so it runs on a later main-loop pass, after the
					// view has been made visible.
					cleanAlphaIconView.post(new Runnable() {
						@Override
						public void run() {
							cleanAlphaIconView.start();
						}
					});
				}
				// The count text must hold an integer when the animation starts; "12" counts from
				// 12 to 0 over 2500 ms, speeding up as it goes.
				ValueAnimator animator = ValueAnimator.ofInt(Integer.parseInt(batteryOptimizeCount.getText().toString()), 0);
				animator.setDuration(2500);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						batteryOptimizeCount.setText(String.valueOf(animation.getAnimatedValue()));
					}
				});
				animator.setInterpolator(new AccelerateInterpolator(1.2f));
				batteryOptimizeCount.setVisibility(View.VISIBLE);
				batteryAppDesc.setVisibility(View.VISIBLE);
				animator.start();
			}
		});

		cleanLottieAnimationView = (LottieAnimationView) findViewById(R.id.lottie_animation_clean);
		finishLottieAnimationView = (LottieAnimationView) findViewById(R.id.lottie_animation_finish);
		finishStateText.setText(R.string.optimized);
		isClickToFinish = false;
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		currentState = ProgressState.SCANING;
		AppLogger.log("need scan :: " + needscan);
		if (needscan) {
			dealWithScan();
		} else {
			initTitles();
			loadAniFinish();
		}
	}

	/**
	 * Sets up the scan for the current mode and starts the task load with that mode's what (boost
	 * 2, cooler 0, battery 1); an empty from does nothing, not even the notification update.
	 */
	@SuppressLint("WrongConstant")
	private void dealWithScan() {
		mContext = this;
		if (TextUtils.isEmpty(from)) {
			return;
		}
		AppLogger.log("dealWithScan ::  " + from);
		switch (from) {
			case PHONE_BOOST:
				title.setText(R.string.custom_screen_boost);
				scanStateText.setText(R.string.scaning_memory_occupying_apps);
				loadPointTextView.setVisibility(View.VISIBLE);
				loadPointTextView.startLoadingAnim();
				scanLottieAnimationView.setAnimation("phone_boost.json");
				scanLottieAnimationView.setImageAssetsFolder("phoneboost_animation_images/");
				// Swaps the scan text to the memory-freeing message once, after the scan animation
				// passes 20%.
				scanLottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Fraction 0.2 gives progress 20, the switch point; comparing with the
						// current text keeps the switch from repeating on later frames.
						int progress = (int) (animation.getAnimatedFraction() * 100);
						// 扫描动画进度到 20% 后切换为释放内存提示
						if (progress >= 20 && !getResources().getString(R.string.memory_freeing).equals(scanStateText.getText().toString())) {
							scanStateText.setText(R.string.memory_freeing);
							loadPointTextView.stopLoadingAnim();
							loadPointTextView.setVisibility(View.VISIBLE);
						}
					}
				});
				loadTask(2);
				int[] colors = {-1481371, -1132460, -9914274, -16680705};
				ObjectAnimator mAnimator = ObjectAnimator.ofInt(mBgLayout, "backgroundColor", colors);
				mAnimator.setDuration(4500);
				// ArgbEvaluator makes the background blend through the four colors channel by
				// channel instead of interpolating the packed ints as plain numbers.
				mAnimator.setEvaluator(new ArgbEvaluator());
				mAnimator.setRepeatCount(0);
				mAnimator.start();
				ConstraintLayout.LayoutParams layoutScanParams = (ConstraintLayout.LayoutParams) scanStateText.getLayoutParams();
				// A negative margin lifts the scan text 40 dp toward the animation above it.
				layoutScanParams.topMargin = -CleanToolUtils.dpToPx(40);
				scanStateText.setLayoutParams(layoutScanParams);
				scanLottieAnimationView.playAnimation();
				scanLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						scanLottieAnimationView.setVisibility(View.GONE);
						scanStateText.setVisibility(View.GONE);
						finishLottieAnimationView.setAnimation("finish.json");
						finishLottieAnimationView.playAnimation();
						finishStateText.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				// Boost finish: updates the daily boost count as startFinishAnim does, opens the
				// finish page unless the user exited, then finishes; startFinishAnim removes this
				// listener if it runs first.
				finishLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@SuppressLint("WrongConstant")
					@Override
					public void onAnimationEnd(Animator animation) {
						finishStateText.setVisibility(View.GONE);
						finishLottieAnimationView.setVisibility(View.GONE);
						back.setVisibility(View.INVISIBLE);
						title.setVisibility(View.INVISIBLE);
						if (CleanToolUtils.isNewDay(Preferences.getLastBoostTime(HiboardUnifiedActivity.this))) {
							Preferences.setLastBoostTime(HiboardUnifiedActivity.this, System.currentTimeMillis());
							Preferences.setBoostTimesOneday(HiboardUnifiedActivity.this, 1);
						} else {
							int number = Preferences.getBoostTimesOneday(HiboardUnifiedActivity.this) + 1;
							Preferences.setBoostTimesOneday(HiboardUnifiedActivity.this, number);
						}
						if (!isClickToFinish) {
							AppLogger.log("phone_boost :: FinishGuideActivity");
							FinishGuideActivity.launch(mContext, FinishGuideActivity.PHONE_BOOST, "", come_from, true, processStartTime);
						}
						finish();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				// Pins the finish animation to both the top and bottom of the parent with no
				// margin, centering it vertically.
				ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) finishLottieAnimationView.getLayoutParams();
				layoutParams1.topMargin = 0;
				layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
				layoutParams1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
				finishLottieAnimationView.setLayoutParams(layoutParams1);
				break;
			case CPU_COOLER:
				title.setText(mContext.getString(R.string.hiboard_out_item_cpu));
				scanStateText.setText(mContext.getString(R.string.scanning_CPU));
				loadPointTextView.setVisibility(View.VISIBLE);
				loadPointTextView.startLoadingAnim();
				cleanStateText.setText(R.string.cpu_is_cooling_down);
				scanLottieAnimationView.setAnimation("cpu_cooler.json");
				// The cooler scan repeats until MyHandler cancels it once the scan result arrives.
				scanLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
				scanLottieAnimationView.playAnimation();
				currentPage = "cooler_scanning";
				loadTask(0);
				scanLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						scanLottieAnimationView.setVisibility(View.GONE);
						scanStateText.setVisibility(View.GONE);
						finishLottieAnimationView.setAnimation("finish.json");
						finishLottieAnimationView.playAnimation();
						finishStateText.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				// Cooler finish: opens the CPU_COOL finish page unless the user exited, then
				// always finishes.
				finishLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						finishStateText.setVisibility(View.GONE);
						finishLottieAnimationView.setVisibility(View.GONE);
						back.setVisibility(View.INVISIBLE);
						title.setVisibility(View.INVISIBLE);
						if (!isClickToFinish) {
							AppLogger.log("cpu_cooler :: FinishGuideActivity");
							FinishGuideActivity.launch(mContext, FinishGuideActivity.CPU_COOL, "", come_from, true, processStartTime);
						}
						finish();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) finishLottieAnimationView.getLayoutParams();
				layoutParams.topMargin = 0;
				layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
				layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
				finishLottieAnimationView.setLayoutParams(layoutParams);
				break;

			case BATTERY_SAVER:
				title.setText(R.string.hiboard_out_item_battery);
				scanStateText.setText(R.string.analyzing_battery_usage);
				loadPointTextView.startLoadingAnim();
				cleanStateText.setText(R.string.closing_battery);
				scanLottieAnimationView.setRepeatMode(ValueAnimator.REVERSE);
				// The battery animation sits below the back button, sized to the rest of the
				// parent.
				ConstraintLayout.LayoutParams layoutBatteryParams = (ConstraintLayout.LayoutParams) scanLottieAnimationView.getLayoutParams();
				layoutBatteryParams.topMargin = 0;
				layoutBatteryParams.topToBottom = R.id.iv_back;
				layoutBatteryParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
				scanLottieAnimationView.setLayoutParams(layoutBatteryParams);
				scanLottieAnimationView.playAnimation();
				scanLottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
				scanLottieAnimationView.setRepeatMode(ValueAnimator.REVERSE);
				scanLottieAnimationView.setImageAssetsFolder("images/");
				scanLottieAnimationView.setAnimation("battery_scan_progress.json");
				scanLottieAnimationView.setScaleY(1.2f);
				scanLottieAnimationView.setScaleX(1.2f);
				batteryCleanAnimation.setImageAssetsFolder(" /");
				batteryCleanAnimation.setAnimation("battery_clean_progress.json");
				currentPage = "saver_scanning";
				loadTask(1);

				// 完成动画结束后跳转完成页
				finishLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						finishStateText.setVisibility(View.GONE);

						back.setVisibility(View.INVISIBLE);
						title.setVisibility(View.INVISIBLE);
						finishLottieAnimationView.setVisibility(View.GONE);
						if (!isClickToFinish) {
							AppLogger.log("battery_saver :: FinishGuideActivity");
							FinishGuideActivity.launch(mContext, FinishGuideActivity.BATTERY_SAVER, "", come_from, false, processStartTime);
						}
						finish();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				//结束动画设置时候，调整动画位置
				ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) finishLottieAnimationView.getLayoutParams();
				layoutParams3.topMargin = 0;
				layoutParams3.topToBottom = R.id.iv_back;
				layoutParams3.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
				finishLottieAnimationView.setLayoutParams(layoutParams3);
				// Stays set until onDestroy clears it.
				CleanApplication.isHiBoardBatteryActivity = true;
				break;
		}
		// Runs for every non-empty from, including unknown modes, once the switch is done.
		NotificationUiService.start(mContext, "update");
	}

	/**
	 * Both the system back and the toolbar back arrow go through onBack's dialog logic.
	 */
	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Only moves the state, so a back press during cleaning shows the cleaning variant of the
	 * dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CleanStartEvent event) {
		currentState = ProgressState.CLEANING;
	}

	/**
	 * 开始清理
	 *
	 * @param event 事件
	 * @see CleanInAppEvent
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CleanInAppEvent event) {
		// Does nothing without items. Auto mode shuffles items in place and takes at most 30 at
		// random, e.g. 30 of 45; manual mode takes the checked ones. The chosen list goes into a
		// new HibernatingFragment, kept for pause, resume and removal.
		if (items != null && items.size() > 0) {
			currentState = ProgressState.CLEANING;
			List<TaskInfo> toClean = new ArrayList<>();
			if (event.isAutoClean) {
				Collections.shuffle(items);
				if (items.size() <= 30) {
					toClean.addAll(items);
				} else {
					List<TaskInfo> tmpList = new ArrayList<>();
					try {
						tmpList = items.subList(0, 30);
					} catch (Exception e) {
						e.printStackTrace();
					}
					toClean.addAll(tmpList);
				}
			} else {
				for (TaskInfo item : items) {
					if (item.isChecked()) {
						toClean.add(item);
					}
				}
			}
			//最少保证动画播放8s
			long time = System.currentTimeMillis() - startTime;
			long needShow = 0;
			// Remaining time to reach 8000 ms since onCreate: 5200 ms elapsed gives 2800, and 9000
			// ms gives 0; the fragment gets it as "time".
			if (time - 8000 <= 0) {
				needShow = 8000 - time;
			}
			hibernatingFragment = new HibernatingFragment(toClean);
			Bundle bundle = new Bundle();
			bundle.putLong("time", needShow);
			hibernatingFragment.setArguments(bundle);
			replaceFragment(hibernatingFragment);
		}
	}
}
