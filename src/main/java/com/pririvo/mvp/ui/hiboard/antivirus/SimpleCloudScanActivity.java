/*
 * Runs a quick cloud malware scan of the installed apps and animates its progress, then either
 * lists the flagged apps with uninstall buttons or plays a finish animation and hands off to the
 * finish guide screen. onCreate starts the scan through CloudScanManager with listener. The
 * listener's progress and finish callbacks are spaced out onto mHandler, whose handleScanMessage
 * passes them to onScanProgress and onScanFinished on the main thread. onScanProgress records apps
 * scoring at least LEVEL_PUA in resList and raises the needToYellow and needToRed flags, while
 * onScanFinished sets needToEnd when nothing was flagged. The looping Lottie listener from
 * startSafeAnimation acts on those flags at each repeat, so colour changes and the ending wait for
 * a loop boundary; on first use an intro segment and an init progress bar play until onScanReady
 * swaps them out.
 */
package com.pririvo.mvp.ui.hiboard.antivirus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.airbnb.lottie.LottieAnimationView;
import com.pririvo.app.event.ProcessFinishEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.Utilities;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.activity.finishguide.FinishGuideActivity;
import com.obtazo.talent.supports.recycler.decoration.LinearDecoration;
import com.valrinor.filemanager.R;
import com.zalrovex.cloudscan.CloudScanListener;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.PkgInfo;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class SimpleCloudScanActivity extends AppCompatActivity {
    /**
     * Message codes for mHandler: MSG_SHOT carries one progress step (arg1 current, arg2 total,
     * obj the AppInfo), MSG_COMPLETED carries the final app list, and MSG_END closes the screen.
     */
    public static final int MSG_COMPLETED = 1;
    public static final int MSG_END = 2;
    public static final int MSG_SHOT = 0;
    /**
     * Values of scanState; only onScanStarted sets SCANING, and only onScanError and onBackPressed
     * set it back to NO_SCAN.
     */
    public static final int NO_SCAN = 0;
    public static final int SCANING = 1;
    /**
     * Static, so it outlives this instance; onCreate overwrites it only when the intent has
     * extras, and each finish-guide launch and the scanning page event pass it on.
     */
    public static String come_from;
    /**
     * Static flag set when the user leaves through a back action; handleScanMessage checks it so
     * MSG_END does not open the finish guide after a manual exit. onCreate resets it for each new
     * screen.
     */
    public static boolean isClickToFinish;
    /**
     * Minimum spacing in milliseconds between shown progress updates, and the delay of the
     * completion message after the last booked update.
     */
    public static final long sScanStepDuration = 200L;
    public ActionBar actionBar;
    public AppListAdapter adapter;
    public LottieAnimationView animationView;
    public RecyclerView appListView;
    public CloudScanManager cloudScanManager;
    public ColorDrawable colorDrawable;
    public String currentPage;
    public View findAV;
    public LottieAnimationView finishAnimation;
    public TextView finishView;
    public ConstraintLayout initProgressLayout;
    public Context mContext;
    public ProgressBar mProgressBarInit;
    public ProgressBar mProgressBarVirus;
    public int malwareColor;
    /**
     * Read from the intent with a default of true, but it stays false when the intent carries no
     * extras at all, and onCreate then skips the scan.
     */
    public boolean needscan;
    public long processStartTime;
    public LottieAnimationView progressBgAnimation;
    public LottieAnimationView progressBgAnimationInit;
    public View progressLayout;
    public TextView progressText;
    public int puaColor;
    public TextView resultDesView;
    public TextView resultScaningView;
    public TextView resultTitleView;
    public int safeColor;
    public TextView safeTextView;
    /**
     * Set by the interrupt and cancel callbacks and by onBackPressed; while true, new progress
     * callbacks and already queued MSG_SHOT messages are dropped. onScanStarted clears it.
     */
    public boolean scanCancel;
    public TextView scanInfoView;
    public View scanLayout;
    public View scanResultView;
    public int scanState;
    public View scaningView;
    public TextView textPercent;
    public ValueAnimator valueAnimator;
    public ConstraintLayout virusProgressLayout;
    /**
     * Score thresholds: below 6 counts as benign, 6 and 7 as potentially unwanted, 8 and above as
     * malware. For example, score 7 gets the suspicious label and score 9 the dangerous one.
     */
    public final int LEVEL_BENIGN = 0;
    public final int LEVEL_MALWARE = 8;
    public final int LEVEL_PUA = 6;
    /**
     * Keeps the result list in step with uninstalls, including those started from a row's
     * uninstall button.
     */
    public BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to update until onScanFinished has built the adapter, so removals before the
            // result list exists are ignored.
            if (SimpleCloudScanActivity.this.adapter == null || !"android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
                return;
            }
            String dataString = intent.getDataString();
            if (TextUtils.isEmpty(dataString)) {
                return;
            }
            // Strip the "package:" prefix to get the removed package name
            String removedPackage = dataString.substring(8);
            // Only the first matching entry is removed, and the loop breaks right after the
            // removal so iteration does not go on over the list it just changed.
            for (AppResultInfo appResultInfo : SimpleCloudScanActivity.this.resList) {
                if (removedPackage.equals(appResultInfo.getPackageName())) {
                    SimpleCloudScanActivity.this.resList.remove(appResultInfo);
                    break;
                }
            }
            // The adapter already holds this same list, so re-setting it and signalling a full
            // change redraws the rows without the removed app.
            SimpleCloudScanActivity.this.adapter.setDatas(SimpleCloudScanActivity.this.resList);
            SimpleCloudScanActivity.this.adapter.notifyDataSetChanged();
        }
    };
    /**
     * Highest severity seen so far (0, LEVEL_PUA or LEVEL_MALWARE); it only rises, so
     * onScanProgress requests each colour change at most once per scan.
     */
    public int currentLevel = 0;
    public CloudScanListener listener = new CloudScanListener() {
        @Override
        public void onScanStarted() {
            // Resets the per-scan state: clears cancellation, empties resList, and stores the
            // start time that onScanProgress uses as its first schedule slot.
            SimpleCloudScanActivity.this.scanCancel = false;
            if (SimpleCloudScanActivity.this.scanState != SCANING) {
                SimpleCloudScanActivity.this.scanState = SCANING;
            }
            SimpleCloudScanActivity.this.resList.clear();
            SimpleCloudScanActivity.this.scanInfoView.setText(SimpleCloudScanActivity.this.getString(R.string.av_scanning_start));
            SimpleCloudScanActivity.this.mStartTime = SystemClock.uptimeMillis();
        }

        @Override
        public void onScanFinished(List<AppInfo> list) {
            Log.d("SimpleCloudScanActivity", "onScanFinished :: " + list.size());
            Handler handler = SimpleCloudScanActivity.this.mHandler;
            // Scheduled one step after the latest slot onScanProgress booked, so completion is
            // handled after every queued progress message. For example, if the last progress was
            // booked at 5,400 ms uptime, completion runs at 5,600 ms.
            handler.sendMessageAtTime(handler.obtainMessage(MSG_COMPLETED, list), SimpleCloudScanActivity.this.mStartTime + sScanStepDuration);
        }

        @Override
        public void onScanProgress(int current, int total, AppInfo appInfo) {
            // Each update is booked into a slot at least sScanStepDuration after the previous one,
            // with mStartTime holding the latest booked slot.
            long uptimeMillis = SystemClock.uptimeMillis();
            if (SimpleCloudScanActivity.this.scanCancel) {
                return;
            }
            Message progressMessage = SimpleCloudScanActivity.this.mHandler.obtainMessage(MSG_SHOT, appInfo);
            progressMessage.arg1 = current;
            progressMessage.arg2 = total;
            // With mStartTime at 1,000: an update at 1,300 is sent now and moves the slot to
            // 1,300; one at 1,350 is queued for 1,500 and the slot becomes 1,500; one at 1,400 is
            // queued for 1,700. Bursts therefore play back one per 200 ms, in arrival order.
            long lastSlotTime = SimpleCloudScanActivity.this.mStartTime;
            // Space progress updates at least one step duration apart
            if (uptimeMillis - lastSlotTime >= SimpleCloudScanActivity.sScanStepDuration) {
                SimpleCloudScanActivity.this.mStartTime = uptimeMillis;
                progressMessage.sendToTarget();
            } else {
                SimpleCloudScanActivity.this.mHandler.sendMessageAtTime(progressMessage, lastSlotTime + SimpleCloudScanActivity.sScanStepDuration);
                SimpleCloudScanActivity.this.mStartTime += SimpleCloudScanActivity.sScanStepDuration;
            }
        }

        @Override
        public void onScanInterrupt() {
            // Only flags cancellation; scanState and the screen stay as they are, and later
            // progress is dropped.
            SimpleCloudScanActivity.this.scanCancel = true;
        }

        @Override
        public void onScanCanceled() {
            // Same as an interrupt: only the flag changes here.
            SimpleCloudScanActivity.this.scanCancel = true;
        }

        @Override
        public void onScanError(int errorCode) {
            Log.d("SimpleCloudScanActivity", "onScanError :: ");
            // Clears the scan state and plays the same finish animation as a clean scan, which
            // then opens the finish guide.
            SimpleCloudScanActivity.this.scanState = NO_SCAN;
            SimpleCloudScanActivity.this.scanInfoView.setText("");
            SimpleCloudScanActivity.this.startToErrorEndAnimation();
        }

        @Override
        public void onScanReady(int total, List<PkgInfo> list) {
            Log.d("CloudScanClient", "onScanReady :: " + list.size());
            // Only the first-run path has the init progress layout to retire; otherwise onCreate
            // has already shown the scanning layout and loop.
            if (Preferences.getSecurityCounts(SimpleCloudScanActivity.this.mContext) == 0) {
                ValueAnimator valueAnimator = SimpleCloudScanActivity.this.valueAnimator;
                // Stops the slow 0-to-850 fill from firstTimeAnimation (end() jumps it to 850)
                // before a one-second fill from 850 to 1000 replaces it.
                if (valueAnimator != null && valueAnimator.isRunning()) {
                    SimpleCloudScanActivity.this.valueAnimator.end();
                }
                SimpleCloudScanActivity.this.valueAnimator = ValueAnimator.ofInt(850, 1000);
                SimpleCloudScanActivity.this.valueAnimator.removeAllUpdateListeners();
                SimpleCloudScanActivity.this.valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        SimpleCloudScanActivity.this.mProgressBarInit.setProgress(((Integer) SimpleCloudScanActivity.this.valueAnimator.getAnimatedValue()).intValue());
                    }
                });
                SimpleCloudScanActivity.this.valueAnimator.setDuration(1000L);
                SimpleCloudScanActivity.this.valueAnimator.start();
                // Once the fill has run, the init layout slides out and the scanning layout slides
                // in; the init layout is hidden only when its slide-out ends, so it stays visible
                // during the slide.
                SimpleCloudScanActivity.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    @SuppressLint("WrongConstant")
                    public void run() {
                        SimpleCloudScanActivity.this.virusProgressLayout.setVisibility(View.VISIBLE);
                        Animation slideOut = AnimationUtils.loadAnimation(SimpleCloudScanActivity.this, R.anim.progresslayout_down_up_out);
                        slideOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            @SuppressLint("WrongConstant")
                            public void onAnimationEnd(Animation animation) {
                                SimpleCloudScanActivity.this.initProgressLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        Animation slideIn = AnimationUtils.loadAnimation(SimpleCloudScanActivity.this, R.anim.progresslayout_down_up_in);
                        SimpleCloudScanActivity.this.initProgressLayout.startAnimation(slideOut);
                        SimpleCloudScanActivity.this.virusProgressLayout.startAnimation(slideIn);
                        // Cancelling the wait loop and playing the short end-wait segment leads,
                        // through that segment's end listener, into startSafeAnimation and the
                        // scanning loop.
                        SimpleCloudScanActivity.this.animationView.cancelAnimation();
                        SimpleCloudScanActivity.this.endWaitAnimation();
                    }
                }, 1000L);
            }
        }
    };
    /**
     * Tracks whether appReceiver is registered so register and unregister each run once;
     * unregistering a receiver that is not registered throws.
     */
    public boolean mAppReceiverTag = false;
    public boolean mHadScanCompleted = false;
    /**
     * Bound to the main looper, so queued progress, completion and end messages are all handled on
     * the UI thread by handleScanMessage, whatever thread posts them.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            return SimpleCloudScanActivity.this.handleScanMessage(message);
        }
    });
    /**
     * Set to the scan start in onScanStarted, then moved by onScanProgress to the latest booked
     * progress slot; the completion message is timed from it.
     */
    public long mStartTime = 0;
    /**
     * Requests raised by the scan callbacks and acted on, one per loop repeat, by the listener in
     * startSafeAnimation, which clears each flag as it acts.
     */
    public boolean needToEnd = false;
    public boolean needToRed = false;
    public boolean needToYellow = false;
    /**
     * Flagged apps in scan order: filled by onScanProgress, cleared by onScanStarted, shared by
     * reference with the adapter and trimmed by appReceiver.
     */
    public List<AppResultInfo> resList = new ArrayList();
    /**
     * Packages the user has whitelisted; onScanProgress never adds these to resList.
     */
    public final Set<String> whiteAppList = new HashSet();

    /**
     * Shows resList rows with icon, name, severity label and an uninstall button; it keeps the
     * list reference passed to setDatas rather than a copy.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
        public List<AppResultInfo> appInfoList;

        public class AppViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView levelView;
            public View uninstallView;

            public AppViewHolder(View view) {
                super(view);
                this.iconView = (ImageView) view.findViewById(R.id.icon);
                this.titleView = (TextView) view.findViewById(R.id.title);
                this.levelView = (TextView) view.findViewById(R.id.level);
                this.uninstallView = view.findViewById(R.id.uninstall);
            }
        }

        /**
         * Maps a score to a label: under LEVEL_PUA the label is hidden, from LEVEL_PUA up to one
         * below LEVEL_MALWARE it reads suspicious, and from LEVEL_MALWARE up dangerous.
         */
        @SuppressLint("WrongConstant")
        private void setLevel(TextView textView, int score) {
            if (score < LEVEL_PUA) {
                textView.setVisibility(View.GONE);
            } else if (score < LEVEL_MALWARE) {
                textView.setText(SimpleCloudScanActivity.this.getString(R.string.av_level_suspicious));
                textView.setTextColor(SimpleCloudScanActivity.this.getResourcesColor(R.color.av_level_suspicious));
                textView.setBackgroundResource(R.drawable.av_level_suspicious_bg);
            } else {
                textView.setText(SimpleCloudScanActivity.this.getString(R.string.av_level_dangerous));
                textView.setTextColor(SimpleCloudScanActivity.this.getResourcesColor(R.color.av_level_dangerous));
                textView.setBackgroundResource(R.drawable.av_level_dangerous_bg);
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until setDatas has been called.
            List<AppResultInfo> list = this.appInfoList;
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        public void setDatas(List<AppResultInfo> list) {
            this.appInfoList = list;
        }

        @Override
        public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
            AppResultInfo appResultInfo = this.appInfoList.get(position);
            // Captured as final so the click listener below uninstalls the package of the row it
            // was bound for.
            final String packageName = appResultInfo.getPackageName();
            appViewHolder.iconView.setImageDrawable(appResultInfo.getAppIcon());
            appViewHolder.titleView.setText(appResultInfo.getAppName());
            setLevel(appViewHolder.levelView, appResultInfo.getScore());
            appViewHolder.uninstallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the system to uninstall this row's package through the DELETE action
                    // with a package: URI.
                    Intent intent = new Intent("android.intent.action.DELETE");
                    intent.setData(Uri.parse("package:" + packageName));
                    // A completed uninstall comes back through appReceiver, which drops the row.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SimpleCloudScanActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without attaching to the parent, so the RecyclerView adds and recycles the
            // row itself.
            return new AppViewHolder(LayoutInflater.from(SimpleCloudScanActivity.this.mContext).inflate(R.layout.item_app_cloudscan_result, viewGroup, false));
        }
    }

    /**
     * Animates the scan background and the status and action bars from one colour to another over
     * 1.6 seconds.
     */
    @SuppressLint("RestrictedApi")
    private void changeBg(int fromColor, int toColor) {
        ValueAnimator colorAnimator = ValueAnimator.ofInt(fromColor, toColor);
        // ArgbEvaluator interpolates each colour channel separately; plain integer interpolation
        // of the packed ARGB values would pass through unrelated colours.
        colorAnimator.setEvaluator(ArgbEvaluator.getInstance());
        colorAnimator.setDuration(1600L);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int color = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                SimpleCloudScanActivity.this.scanLayout.setBackgroundColor(color);
                // The status bar and action bar follow the same colour on every frame.
                SimpleCloudScanActivity.this.setActionBarBg(color);
            }
        });
        colorAnimator.start();
    }

    /**
     * Must run before any colour animation, because changeBg starts from the safe, PUA and malware
     * colours loaded here.
     */
    private void initToolsBar() {
        this.safeColor = getResourcesColor(R.color.btn_pressed);
        this.puaColor = getResourcesColor(R.color.av_pua);
        this.malwareColor = getResourcesColor(R.color.av_malware);
        this.actionBar = getSupportActionBar();
        setActionBarBg(this.safeColor);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SimpleCloudScanActivity.this.onBackViewClicked(view);
            }
        });
    }

    /**
     * Looks up every view the scan flow touches; onCreate calls it before starting the scan so the
     * listener callbacks find these fields set.
     */
    private void initViews() {
        this.textPercent = (TextView) findViewById(R.id.tv_percent);
        this.finishAnimation = (LottieAnimationView) findViewById(R.id.lottie_finish);
        this.initProgressLayout = (ConstraintLayout) findViewById(R.id.layout_progress_init);
        this.virusProgressLayout = (ConstraintLayout) findViewById(R.id.layout_progress);
        this.progressBgAnimation = (LottieAnimationView) findViewById(R.id.lottie_progress_bg);
        this.progressBgAnimationInit = (LottieAnimationView) findViewById(R.id.lottie_progress_bg_init);
        this.mProgressBarVirus = (ProgressBar) findViewById(R.id.progressBar_virus);
        this.mProgressBarInit = (ProgressBar) findViewById(R.id.progressBar_virus_init);
        this.safeTextView = (TextView) findViewById(R.id.tv_finish);
        this.scanLayout = findViewById(R.id.scan_layout);
        this.scaningView = findViewById(R.id.scaning_layout);
        this.scanResultView = findViewById(R.id.scan_result_layout);
        this.progressText = (TextView) findViewById(R.id.progress_text);
        this.scanInfoView = (TextView) findViewById(R.id.scan_info);
        this.appListView = (RecyclerView) findViewById(R.id.app_list);
        this.resultTitleView = (TextView) findViewById(R.id.result_title);
        this.resultDesView = (TextView) findViewById(R.id.result_des);
        this.resultScaningView = (TextView) findViewById(R.id.result_scaning);
        this.findAV = findViewById(R.id.find_av);
        this.progressLayout = findViewById(R.id.progress_layout);
        this.finishView = (TextView) findViewById(R.id.finish);
        // The finish button goes through MSG_END, so it shares handleScanMessage's check of
        // isClickToFinish before the finish guide opens.
        this.finishView.setOnClickListener(view -> mHandler.sendEmptyMessage(MSG_END));
        this.animationView = (LottieAnimationView) findViewById(R.id.av_scan);
    }

    /**
     * Reloads the whitelist from CloudSharePreferenceFiles; a null result leaves the set empty.
     */
    private void initWhiteAppList() {
        this.whiteAppList.clear();
        Set<String> whiteList = CloudSharePreferenceFiles.getWhiteList(this);
        if (whiteList != null) {
            this.whiteAppList.addAll(whiteList);
        }
    }

    /**
     * Completion messages and the no-scan path in onCreate both enter onScanFinished here.
     */
    private void onScanCompleted(List<AppInfo> list) {
        onScanFinished(list);
    }

    /**
     * Cross-fades from the scanning view to the result view over 800 ms; updateResultViewFade does
     * the per-frame work.
     */
    private void showScanResultView() {
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setDuration(800L);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                SimpleCloudScanActivity.this.updateResultViewFade(valueAnimator);
            }
        });
        fadeAnimator.start();
    }

    /**
     * Blocks the calling thread; an interrupt is printed and ends the wait early.
     */
    private void sleepTime(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays frames 74 to 81 once, after clearing earlier listeners so the wait-loop and intro
     * listeners cannot fire again; its end starts the scanning loop in startSafeAnimation.
     */
    public void endWaitAnimation() {
        this.animationView.setMaxFrame(81);
        this.animationView.setMinFrame(74);
        this.animationView.removeAllAnimatorListeners();
        this.animationView.setRepeatCount(0);
        this.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                SimpleCloudScanActivity.this.startSafeAnimation();
            }
        });
        this.animationView.playAnimation();
    }

    public void firstTimeAnimation() {
        this.currentPage = "security_initial";
        if (Preferences.getSecurityCounts(this.mContext) == 0) {
            // The fill starts one second later and crawls to 850 over 20 seconds, leaving 850 to
            // 1000 for onScanReady to finish in one second once the scan is actually ready.
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimpleCloudScanActivity.this.valueAnimator = ValueAnimator.ofInt(0, 850);
                    SimpleCloudScanActivity.this.valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            SimpleCloudScanActivity.this.mProgressBarInit.setProgress(((Integer) valueAnimator.getAnimatedValue()).intValue());
                        }
                    });
                    SimpleCloudScanActivity.this.valueAnimator.setDuration(20000L);
                    SimpleCloudScanActivity.this.valueAnimator.start();
                }
            }, 1000L);
        }
        // Plays the intro frames 0 to 25; their end switches to the endless wait loop of frames 25
        // to 73, and a cancel skips straight to the end-wait segment.
        this.animationView.setMaxFrame(25);
        this.animationView.setMinFrame(0);
        this.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                SimpleCloudScanActivity.this.endWaitAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                SimpleCloudScanActivity.this.initWaitScanAnimation();
            }
        });
        this.animationView.playAnimation();
    }

    /**
     * Uses Resources.getColor(int), which resolves the colour without a theme.
     */
    public int getResourcesColor(int colorResId) {
        return getResources().getColor(colorResId);
    }

    /**
     * Toolbar back: marks the exit as manual so a pending MSG_END does not open the finish guide,
     * reports the page the user left from, and finishes; unlike onBackPressed it does not call
     * cancelScan.
     */
    public void onBackViewClicked(View view) {
        isClickToFinish = true;
        EventBus.getDefault().post(new ProcessFinishEvent(FinishGuideActivity.SECURITY, this.processStartTime, this.currentPage));
        finish();
    }

    /**
     * Loops frames 25 to 73 with no listeners until onScanReady cancels it and starts the end-wait
     * segment.
     */
    public void initWaitScanAnimation() {
        this.animationView.setMaxFrame(73);
        this.animationView.setMinFrame(25);
        this.animationView.removeAllAnimatorListeners();
        this.animationView.setRepeatCount(ValueAnimator.INFINITE);
        this.animationView.playAnimation();
    }

    /**
     * Dispatches mHandler messages and always returns true, so the handler treats every code as
     * handled.
     */
    public boolean handleScanMessage(Message message) {
        int what = message.what;
        if (what == MSG_SHOT) {
            // Progress messages queued before a cancel are still delivered, so the flag is checked
            // again here.
            if (!this.scanCancel) {
                onScanProgress(message.arg1, message.arg2, (AppInfo) message.obj);
            }
        } else if (what == MSG_COMPLETED) {
            onScanCompleted((List) message.obj);
        } else if (what == MSG_END) {
            // A manual exit has already posted its own event, so only a normal end opens the
            // finish guide before closing.
            if (!isClickToFinish) {
                FinishGuideActivity.launch(this, FinishGuideActivity.SECURITY, "", come_from, false, this.processStartTime);
            }
            finish();
        }
        return true;
    }

    /**
     * Cancels a running scan, then resets scanState, sets scanCancel so queued progress is
     * dropped, and stops the Lottie view; the event records the page the user left from.
     */
    @Override
    public void onBackPressed() {
        isClickToFinish = true;
        if (this.scanState == SCANING) {
            this.cloudScanManager.cancelScan();
        }
        if (this.scanState == SCANING) {
            this.scanState = NO_SCAN;
            this.scanCancel = true;
            this.animationView.cancelAnimation();
        }
        EventBus.getDefault().post(new ProcessFinishEvent(FinishGuideActivity.SECURITY, this.processStartTime, this.currentPage));
        super.onBackPressed();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cloud_scan);
        // Without extras, come_from and processStartTime keep their previous or default values and
        // needscan stays false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            come_from = extras.getString("come_from", "");
            this.needscan = extras.getBoolean("needscan", true);
            this.processStartTime = extras.getLong("come_start_time", 0L);
        }
        this.mContext = this;
        isClickToFinish = false;
        initToolsBar();
        initViews();
        initWhiteAppList();
        registerAppReceicer();
        // One shared manager from the application context runs the scan and later drops its
        // pending work in onDestroy.
        this.cloudScanManager = CloudScanManager.getInstance(getApplicationContext());
        // The scan starts before the animations; on first run the intro and init progress bar play
        // until onScanReady, otherwise the scanning layout and loop start at once.
        if (this.needscan) {
            this.cloudScanManager.runQuickScan(this.listener);
            if (Preferences.getSecurityCounts(this.mContext) == 0) {
                firstTimeAnimation();
                return;
            }
            this.virusProgressLayout.setVisibility(View.VISIBLE);
            this.initProgressLayout.setVisibility(View.GONE);
            startSafeAnimation();
            return;
        }
        // With no scan requested, an empty list reaches onScanFinished, which finds resList empty
        // and only sets needToEnd; startToEndAnimation then plays the finish directly, because no
        // scanning loop runs to act on that flag.
        onScanCompleted(new AbstractList<AppInfo>() {
            @Override
            public AppInfo get(int index) {
                return null;
            }

            @Override
            public int size() {
                return 0;
            }
        });
        startToEndAnimation();
    }

    @Override
    public void onDestroy() {
        // Drops the manager's pending work and the package receiver before the activity goes away.
        this.cloudScanManager.cancelPreparedRunnables();
        unregisterAppReceicer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button takes the same path as the back key, so a running scan is
        // cancelled.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * Builds the final screen from resList; a null list is treated as empty and is used only for
     * the scanned-app count.
     */
    public void onScanFinished(List<AppInfo> list) {
        List<AppInfo> apps;
        if (list == null) {
            apps = new ArrayList<>();
        } else {
            apps = list;
        }
        this.scanInfoView.setText("");
        // resList decides the outcome, not the list argument: flagged apps bring up the result
        // view, otherwise needToEnd lets the scanning loop play the finish at its next repeat.
        if (this.resList.size() > 0) {
            this.currentPage = "security_virus_show";
            showScanResultView();
            this.appListView.setLayoutManager(new LinearLayoutManager(this.mContext));
            this.adapter = new AppListAdapter();
            this.adapter.setDatas(this.resList);
            this.appListView.setAdapter(this.adapter);
            // Row spacing and the top spacing use the same pixel size, converted from 8 dp by
            // Utilities.pxFromDp.
            int spacingPx = Utilities.pxFromDp(8.0f, this.mContext.getResources().getDisplayMetrics());
            this.appListView.addItemDecoration(new LinearDecoration.Builder(RecyclerView.VERTICAL).size(spacingPx).color(Color.TRANSPARENT).header(0, spacingPx).build());
            // The title counts flagged apps and the description counts every app the scan
            // reported, so a scan of 120 apps with 3 flagged shows 3 and 120.
            this.resultTitleView.setText(getString(R.string.av_result_title, new Object[]{Integer.valueOf(this.resList.size())}));
            this.resultDesView.setText(getString(R.string.av_result_des, new Object[]{Integer.valueOf(apps.size())}));
            TrackEvent.sendEvent(this.mContext, "scan_virus");
        } else {
            this.needToEnd = true;
        }
    }

    /**
     * Updates the percentage, the scanned name and, for flagged apps, resList and the colour
     * flags.
     */
    public void onScanProgress(int current, int total, AppInfo appInfo) {
        // Integer percentage: 37 of 120 gives 3700 / 120 = 30.
        int percent = (current * 100) / total;
        this.progressText.setText(percent + "");
        this.mProgressBarVirus.setProgress(percent);
        String packageName = appInfo.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            this.scanInfoView.setText(packageName);
            int score = appInfo.getScore();
            // Scores at or above LEVEL_PUA are recorded unless the package is whitelisted.
            if (score >= LEVEL_PUA && !this.whiteAppList.contains(packageName)) {
                this.resList.add(new AppResultInfo(packageName, score));
                updateScaningResult();
                // A score of 8 or more raises the level to malware and requests red once; any
                // other flagged score requests yellow only while nothing has been flagged yet. For
                // example, scores 6 then 9 request yellow then red, while 9 then 6 request red
                // only.
                if (score >= LEVEL_MALWARE && this.currentLevel < LEVEL_MALWARE) {
                    this.currentLevel = LEVEL_MALWARE;
                    this.needToRed = true;
                } else if (this.currentLevel < LEVEL_PUA) {
                    this.currentLevel = LEVEL_PUA;
                    this.needToYellow = true;
                }
            }
        } else {
            // Entries without a package name show their APK path instead and are never added to
            // resList.
            String apkPath = appInfo.getApkPath();
            if (!TextUtils.isEmpty(apkPath)) {
                this.scanInfoView.setText(apkPath);
            }
        }
    }

    /**
     * The package data scheme is needed because PACKAGE_REMOVED broadcasts carry a package: URI,
     * and a filter without it would not match them.
     */
    public void registerAppReceicer() {
        if (!this.mAppReceiverTag) {
            this.mAppReceiverTag = true;
            IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addDataScheme("package");
            registerReceiver(this.appReceiver, intentFilter);
        }
    }

    /**
     * Colours the status bar on Lollipop and later, and the action bar when there is one.
     */
    public void setActionBarBg(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
        if (this.actionBar != null) {
            // Round-trips the colour through its hex text; an opaque colour such as 0xFF3366CC
            // becomes "#ff3366cc", which parses back to the same value.
            int barColor = Color.parseColor("#" + Integer.toHexString(color));
            // One ColorDrawable is created on first use and reused for every frame of changeBg.
            if (this.colorDrawable == null) {
                this.colorDrawable = new ColorDrawable();
            }
            this.colorDrawable.setColor(barColor);
            this.actionBar.setBackgroundDrawable(this.colorDrawable);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch; only the positive button runs
     * the caller's listener, and the negative one just closes it.
     */
    public void showConfimDialog(AppResultInfo appResultInfo, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this.mContext).setIcon(appResultInfo.getAppIcon()).setTitle(appResultInfo.getAppName()).setMessage(R.string.av_add_whitelist_msg).setCancelable(false).setPositiveButton(R.string.ok, onClickListener).setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null).create().show();
    }

    @SuppressLint("WrongConstant")
    public void updateResultViewFade(ValueAnimator valueAnimator) {
        float fraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.scaningView.setAlpha(1.0f - fraction);
        this.scanResultView.setAlpha(fraction);
        if (fraction == 0.0f) {
            this.scanResultView.setVisibility(View.VISIBLE);
        }
        if (fraction == 1.0f) {
            this.scaningView.setVisibility(View.GONE);
        }
    }

    /**
     * Loops up to frame 308 forever; the minimum frame stays as last set, which is 210 when
     * reached from startYellowToRedAnimation.
     */
    public void startRedAnimation() {
        this.animationView.cancelAnimation();
        this.animationView.removeAllAnimatorListeners();
        this.animationView.setMaxFrame(308);
        this.animationView.setRepeatCount(ValueAnimator.INFINITE);
        this.animationView.playAnimation();
    }

    /**
     * Starts the endless scanning loop of frames 82 to 125 and shows the progress texts; the
     * listener added here drives the colour changes and the ending.
     */
    @SuppressLint("WrongConstant")
    public void startSafeAnimation() {
        this.currentPage = "security_scanning";
        TrackEvent.sendEvent(this, "security_scanning_pv2", "from", come_from);
        this.progressText.setVisibility(View.VISIBLE);
        this.textPercent.setVisibility(View.VISIBLE);
        this.scanInfoView.setVisibility(View.VISIBLE);
        this.animationView.setMaxFrame(125);
        this.animationView.setMinFrame(82);
        this.animationView.setRepeatCount(ValueAnimator.INFINITE);
        this.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            @SuppressLint("WrongConstant")
            public void onAnimationRepeat(Animator animator) {
                // Flags are checked in the order end, yellow, red, and at most one is acted on per
                // repeat, so a red request raised together with a yellow one waits one more loop.
                // This listener stays until a later call clears the view's listeners, as
                // startToEndAnimation does.
                if (SimpleCloudScanActivity.this.needToEnd) {
                    SimpleCloudScanActivity.this.needToEnd = false;
                    SimpleCloudScanActivity.this.startToEndAnimation();
                } else if (SimpleCloudScanActivity.this.needToYellow) {
                    SimpleCloudScanActivity.this.needToYellow = false;
                    SimpleCloudScanActivity.this.startToYellowAnimation();
                    SimpleCloudScanActivity.this.resultScaningView.setVisibility(View.VISIBLE);
                    SimpleCloudScanActivity.this.resultScaningView.setText(SimpleCloudScanActivity.this.getString(R.string.av_result_scaning, new Object[]{Integer.valueOf(SimpleCloudScanActivity.this.resList.size())}));
                } else if (SimpleCloudScanActivity.this.needToRed) {
                    SimpleCloudScanActivity.this.needToRed = false;
                    SimpleCloudScanActivity.this.startToRedAnimation();
                    SimpleCloudScanActivity.this.resultScaningView.setVisibility(View.VISIBLE);
                    SimpleCloudScanActivity.this.resultScaningView.setText(SimpleCloudScanActivity.this.getString(R.string.av_result_scaning, new Object[]{Integer.valueOf(SimpleCloudScanActivity.this.resList.size())}));
                }
            }
        });
        this.animationView.playAnimation();
    }

    /**
     * Removing the Lottie listeners first keeps the scanning-loop listener from reacting again.
     * The finish animation's end always opens the finish guide and closes this screen, without
     * checking isClickToFinish.
     */
    @SuppressLint("WrongConstant")
    public void startToEndAnimation() {
        this.animationView.cancelAnimation();
        this.animationView.removeAllAnimatorListeners();
        this.progressText.setVisibility(View.INVISIBLE);
        this.textPercent.setVisibility(View.INVISIBLE);
        this.animationView.setVisibility(View.INVISIBLE);
        this.finishAnimation.setVisibility(View.VISIBLE);
        this.virusProgressLayout.setVisibility(View.GONE);
        this.resultScaningView.setVisibility(View.GONE);
        this.safeTextView.setVisibility(View.VISIBLE);
        this.finishAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                FinishGuideActivity.launch(SimpleCloudScanActivity.this.mContext, FinishGuideActivity.SECURITY, "", SimpleCloudScanActivity.come_from, false, SimpleCloudScanActivity.this.processStartTime);
                SimpleCloudScanActivity.this.finish();
            }
        });
        this.finishAnimation.playAnimation();
    }

    /**
     * Errors end with the same finish animation and guide as a clean scan.
     */
    public void startToErrorEndAnimation() {
        startToEndAnimation();
    }

    /**
     * Moves the background from the safe colour to the malware colour over changeBg's 1.6 seconds.
     */
    public void startToRedAnimation() {
        changeBg(this.safeColor, this.malwareColor);
    }

    /**
     * Moves the background from the safe colour to the PUA colour over changeBg's 1.6 seconds.
     */
    public void startToYellowAnimation() {
        changeBg(this.safeColor, this.puaColor);
    }

    /**
     * Loops frames 161 to 210; at each repeat a pending needToRed switches to the yellow-to-red
     * transition. The flag is not cleared here.
     */
    public void startYellowAnimation() {
        this.animationView.cancelAnimation();
        this.animationView.removeAllAnimatorListeners();
        this.animationView.setMaxFrame(210);
        this.animationView.setMinFrame(161);
        this.animationView.setRepeatCount(ValueAnimator.INFINITE);
        this.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                if (SimpleCloudScanActivity.this.needToRed) {
                    SimpleCloudScanActivity.this.startYellowToRedAnimation();
                }
            }
        });
        this.animationView.playAnimation();
    }

    /**
     * Fades the background from the PUA colour to the malware colour while the Lottie view plays
     * once from frame 210 to its current maximum, then hands over to the red loop.
     */
    public void startYellowToRedAnimation() {
        changeBg(this.puaColor, this.malwareColor);
        this.animationView.cancelAnimation();
        this.animationView.removeAllAnimatorListeners();
        this.animationView.setMinFrame(210);
        this.animationView.setRepeatCount(0);
        this.animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                SimpleCloudScanActivity.this.startRedAnimation();
            }
        });
        this.animationView.playAnimation();
    }

    /**
     * Runs only while the tag says the receiver is registered, so a second call does nothing.
     */
    public void unregisterAppReceicer() {
        if (this.mAppReceiverTag) {
            this.mAppReceiverTag = false;
            unregisterReceiver(this.appReceiver);
        }
    }

    /**
     * Called for each newly flagged app, so the running count shown follows resList.size().
     */
    @SuppressLint("WrongConstant")
    public void updateScaningResult() {
        this.findAV.setVisibility(View.VISIBLE);
        this.resultScaningView.setVisibility(View.VISIBLE);
        this.resultScaningView.setText(getString(R.string.av_result_scaning, new Object[]{Integer.valueOf(this.resList.size())}));
    }
}
