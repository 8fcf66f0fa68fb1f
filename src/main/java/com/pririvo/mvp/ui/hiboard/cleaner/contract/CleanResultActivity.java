/*
 * Runs the cleaning result screen. It reads the junk size from its launch intent and asks
 * JunkCleanMan to delete the prepared paths. It then counts the shown size up from zero to the
 * total with a ValueAnimator before switching to a Lottie finish animation. When that animation
 * ends, a message to mHandler may show an interstitial ad that opens FinishGuideActivity when
 * closed, posts EventBus events, updates the daily clean counter and finishes. The back key, the
 * exit dialog and onPause/onResume pause and resume whichever animation is running, sharing the
 * finishAnimStart and isHomeWhenFinishAnimStart flags.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.contract;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.pririvo.CleanApplication;
import com.pririvo.app.event.ChangeHomePageToAdPageEvent;
import com.pririvo.app.event.CleanSuccessEvent;
import com.pririvo.app.event.ProcessFinishEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.activity.BaseActivity;
import com.pririvo.mvp.ui.activity.finishguide.FinishGuideActivity;
import com.pririvo.mvp.ui.dialog.OnActionListener;
import com.pririvo.mvp.ui.dialog.ScanExitDialog;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.hiboard.cleaner.view.CleanView;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.InterstitialAdManager;

import org.greenrobot.eventbus.EventBus;

public class CleanResultActivity extends BaseActivity {
    /**
     * Message codes for mHandler: MSG_CHECK carries a path in obj for the progress text,
     * MSG_FINISH shows the progress text, and MSG_COMPLETED runs the end-of-clean flow.
     */
    public static final int MSG_CHECK = 1;
    public static final int MSG_COMPLETED = 2;
    public static final int MSG_FINISH = 3;
    /**
     * Taken from InterstitialAdManager.getInstance() in onCreate and used only in the
     * MSG_COMPLETED branch.
     */
    public InterstitialAdManager interstitialAdManager;
    /**
     * Counting animator; it stays null when the size is zero or less, so every use checks for null
     * first.
     */
    public ValueAnimator animator;
    /**
     * True from startFinishAnim until the Lottie finish animation ends or is cancelled; onPause
     * reads it to tell that the finish phase is playing.
     */
    public boolean finishAnimStart = false;
    /**
     * Set by onPause when it stops the finish animation, so that onResume plays it again from
     * frame 0.
     */
    public boolean isHomeWhenFinishAnimStart = false;
    public ScanExitDialog exitDialog;
    /**
     * Read from the intent; when true the back key exits at once instead of opening the exit
     * dialog.
     */
    public boolean hasShowExitDialog;
    /**
     * Total bytes cleaned; a size of -1 from the intent is stored as 0.
     */
    public long mTotalSize;
    public TextView mProgressText;
    public CleanView mCleanView;
    public TextView mTextSize;
    public TextView mTextUnit;
    public TextView mResultTex;
    public LottieAnimationView finishLottie;
    /**
     * Set by finish(); MSG_COMPLETED skips the ad and guide steps when it is true.
     */
    public boolean isDestroyed;
    /**
     * Intent extra "type"; 0 selects the branch that also requires a non-zero activity count
     * before showing an ad.
     */
    public int cleanType = 0;
    public View mResultParent;
    /**
     * Page name sent with ProcessFinishEvent when the user exits.
     */
    public String currentPage;
    public CardView mCardView;
    public long processStartTime;
    /**
     * Static, so every instance sees the value from the most recent onCreate, read from the
     * "COME_FROM" extra.
     */
    public static String comeFrom;
    /**
     * Starts the result screen with a size and the exit-dialog flag, then finishes the caller;
     * CLEAR_TOP closes any activities above an existing instance in the task.
     */
    public static void launch(Activity activity, boolean showExitDialog, long size,
                              String comeFromKey, long startTime) {
        final Intent intent = new Intent(activity, CleanResultActivity.class);
        intent.putExtra("size", size);
        intent.putExtra("hasShowExitDialog", showExitDialog);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("COME_FROM", comeFromKey);
        intent.putExtra("come_start_time", startTime);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Passes no extras, so size reads as 0 and setUpComponents goes straight to the finish
     * animation; the window transition is turned off.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, CleanResultActivity.class));
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Confirming exits the screen. Cancelling, or backing out of the dialog, resumes the paused
     * animation. Dismissal clears exitDialog, which lets onResume resume animations again.
     */
    private void showExitDialog(int type, boolean waitCancle) {
        exitDialog = new ScanExitDialog(this, "clean", waitCancle, type, 0);
        exitDialog.setActionListener(new OnActionListener() {
            @Override
            public void onPostiveClick() {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }

                exit();
                finish();
                exitDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                onDialogcancel();
            }
        });
        exitDialog.setCancleListener(new ScanExitDialog.OnBackCancelListener() {
            @Override
            public void onCancle() {
                onDialogcancel();
            }
        });
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onExitDialogDismissed(dialog);
            }
        });
        exitDialog.show();
    }

    /**
     * Posts the finish event with the start time and page before closing, so listeners learn that
     * the clean flow ended.
     */
    public void exit() {
        EventBus.getDefault().post(new ProcessFinishEvent(FinishGuideActivity.CLEAN, processStartTime,currentPage));
        finish();
    }


    /**
     * Marking isDestroyed here makes a later MSG_COMPLETED skip the ad and guide steps.
     */
    @Override
    public void finish() {
        super.finish();
        isDestroyed = true;
    }

    /**
     * While exitDialog is non-null, onResume returns early; clearing it restores normal resuming.
     */
    public void onExitDialogDismissed(final DialogInterface dialog) {
        exitDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result);
        currentPage = "clean_cleaning";

        if (getIntent() != null) {
            cleanType = getIntent().getIntExtra("type", 0);
            comeFrom = getIntent().getStringExtra("COME_FROM");
            processStartTime = getIntent().getLongExtra("come_start_time", 0L);
        }
        interstitialAdManager = InterstitialAdManager.getInstance();
        setSupportActionBar();
        setUpComponents();
    }

    /**
     * Resumes the counting animator if it is paused; otherwise resumes the Lottie finish
     * animation, which the back key may have paused.
     */
    public void onDialogcancel() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        } else {
            if (finishLottie != null) {
                finishLottie.resumeAnimation();
            }
        }

    }

    /**
     * Without the exit-dialog flag, back pauses the running animation, shows the dialog and
     * consumes the key. With the flag, exit() finishes the screen and the key still goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasShowExitDialog) {
                if (animator != null && animator.isRunning()) {
                    animator.pause();
                } else {
                    if (finishLottie != null && finishLottie.isAnimating()) {
                        finishLottie.pauseAnimation();
                    }
                }
                showExitDialog(1, true);
                return true;
            } else {
                exit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The counting phase is only paused. The finish phase is cancelled and rewound to frame 0, and
     * the flag set here makes onResume replay it from the start.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (animator != null && animator.isRunning()) {
            animator.pause();
        } else if (finishAnimStart) {
            if (finishLottie != null) {
                finishLottie.cancelAnimation();
                finishLottie.setFrame(0);
                isHomeWhenFinishAnimStart = true;
            }
        }
    }

    /**
     * While the exit dialog is showing nothing resumes, so the dialog's buttons decide what
     * happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (exitDialog != null) {
            return;
        }
        if (animator != null && animator.isPaused()) {
            animator.resume();
        } else if (isHomeWhenFinishAnimStart) {
            if (finishLottie != null) {
                finishLottie.playAnimation();
                finishAnimStart = true;
            }
        }


    }


    /**
     * Installs the layout toolbar as the action bar and hides both the up button and the built-in
     * title.
     */
    public void setSupportActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.custom_screen_clean);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * For a positive size, this starts CleanView, runs the clean, and animates the shown size from
     * 0 to the total. The animation takes 3000 ms after a 400 ms delay, then calls
     * startFinishAnim. For a zero size it goes straight to the finish animation.
     */
    public void setUpComponents() {
        mCleanView = findViewById(R.id.cleanView);
        mTextSize = findViewById(R.id.sizeDisplay);
        mTextUnit = findViewById(R.id.unitDisplay);
        mProgressText = findViewById(R.id.progressDisplay);

        mResultParent = findViewById(R.id.resultParent);
        mResultTex = findViewById(R.id.result);
        finishLottie = findViewById(R.id.lottie_clean_finish);
        mCardView = findViewById(R.id.ll_native_ad_container_cardview);

        Intent intent = getIntent();
        long size = intent.getLongExtra("size", 0L);
        hasShowExitDialog = intent.getBooleanExtra("hasShowExitDialog", false);
        if (size == -1L) {
            size = 0;
        }
        mTotalSize = size;
        Log.d("CleanResult", "setUpComponents: " + mTotalSize);
        if (size > 0) {
            // Posted so that CleanView.start runs on a later pass of the main thread's message
            // queue, after this setup returns.
            mCleanView.post(new Runnable() {
                @Override
                public void run() {
                    setUpComponentsCleanResultActivity();
                }
            });

            // clean() calls onCleanCompleted on this thread before the deletions finish, so
            // MSG_FINISH is queued right away; callbacks go through mHandler to update views.
            JunkCleanMan.clean(new JunkCleanMan.CleanDispatcher() {

                @Override
                public void onCleanCompleted() {
                    mHandler.obtainMessage(MSG_FINISH).sendToTarget();
                }

                @Override
                public void processCleanFile(final String item) {
                    mHandler.obtainMessage(MSG_CHECK, item).sendToTarget();
                }
            });

            // Linear interpolation between longs, truncated by the cast. For example, size 1000 at
            // fraction 0.25 gives 250.
            animator = ValueAnimator.ofObject(new TypeEvaluator<Object>() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    return (long) ((Long) startValue + (double) fraction * ((Long) endValue - (Long) startValue));
                }
            }, 0L, size);

            animator.setStartDelay(400);
            animator.setDuration(3000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the current animated value into the size and unit views.
                    setUpComponentsCleanResultActivity(animation);
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    startFinishAnim();
                }
            });
            animator.start();
        } else {
            startFinishAnim();
        }
    }


    public void setUpComponentsCleanResultActivity() {
        mCleanView.start();
    }

    /**
     * Hides the counting views, shows the result panel and plays the Lottie animation. When it
     * ends, the listener writes the formatted total into the result text and sends MSG_COMPLETED.
     */
    public void startFinishAnim() {
        mProgressText.setVisibility(View.GONE);
        mCleanView.stop();
        mCleanView.setVisibility(View.GONE);
        mTextSize.setVisibility(View.GONE);
        mTextUnit.setVisibility(View.GONE);
        mResultParent.setVisibility(View.VISIBLE);
        finishLottie.playAnimation();
        finishLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishAnimStart = false;

                SizeFormatter.UnitSize sizes = SizeFormatter.format(mTotalSize);
                // clean_result_format receives size and unit joined with no space and is parsed as
                // HTML.
                mResultTex.setText(Html.fromHtml(getString(R.string.clean_result_format, sizes.size + sizes.unit)));
                mHandler.sendEmptyMessage(MSG_COMPLETED);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                finishAnimStart = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Set after playAnimation so that onPause treats the screen as being in the finish phase.
        finishAnimStart = true;
    }


    /**
     * Splits the animated byte count into a number and a unit for the two text views; a null
     * animation is ignored.
     */
    public void setUpComponentsCleanResultActivity(ValueAnimator animation) {
        if (animation == null) {
            return;
        }

        final Long value = (Long) animation.getAnimatedValue();
        SizeFormatter.UnitSize sizes = SizeFormatter.format(value);
        mTextSize.setText(sizes.size);
        mTextUnit.setText(sizes.unit);
    }

    /**
     * Variant that stores imageType as the "type" extra (cleanType) and leaves hasShowExitDialog
     * at its default of false.
     */
    public static void launch(Activity activity, long size, String comeFromKey, long startTime, int imageType) {
        final Intent intent = new Intent(activity, CleanResultActivity.class);
        intent.putExtra("size", size);
        intent.putExtra("type", imageType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("COME_FROM", comeFromKey);
        intent.putExtra("come_start_time", startTime);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Built with only a callback, so it uses the looper of the thread that constructs the
     * activity, the main thread, and messages are handled there.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {

            switch (msg.what) {
                case MSG_CHECK:
                    // clean_format receives the path from msg.obj.
                    mProgressText.setText(String.format(getString(R.string.clean_format),msg.obj));
                    break;
                case MSG_FINISH:
                    mProgressText.setVisibility(View.VISIBLE);
                    break;
                case MSG_COMPLETED:
                    SizeFormatter.UnitSize sizes = SizeFormatter.format(mTotalSize);
                    final String sizeText = sizes.size + " " + sizes.unit;
                    // The guide is suppressed when the flow came from outside the app and nothing
                    // was cleaned.
                    boolean canShowGuide = true;
                    if (CleanToolUtils.isFromOutApp(comeFrom) && mTotalSize<=0){
                        canShowGuide = false;
                    }
                    final boolean showGuide = canShowGuide;

                    if (!isDestroyed) {
                        // When comeFrom is not "home", the ad is shown and FinishGuideActivity
                        // opens once it closes. When it is "home", ChangeHomePageToAdPageEvent is
                        // posted instead. Type 0 also needs a non-zero activity count and passes
                        // showGuide where other types pass false.
                        if (cleanType == 0) {
                            if (CleanApplication.getInstance().getActivityCount() != 0) {
                                if (!TextUtils.equals(comeFrom,"home")) {
                                    if (interstitialAdManager != null) {
                                        interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                                            @Override
                                            public void onAdClose() {
                                                FinishGuideActivity.launch(CleanResultActivity.this, cleanType, sizeText,
                                                        comeFrom, showGuide, processStartTime, showGuide);
                                            }

                                            @Override
                                            public void onPreloadAd() {
                                                interstitialAdManager.preloadAd();
                                            }
                                        });
                                    }
                                }else {
                                    EventBus.getDefault().post(new ChangeHomePageToAdPageEvent(0));
                                }
                            }
                        }
                        else{
                            if (!TextUtils.equals(comeFrom,"home")) {
                                if (interstitialAdManager != null) {
                                    interstitialAdManager.showAd(new InterstitialAdManager.InterstitialAdListener() {
                                        @Override
                                        public void onAdClose() {
                                            FinishGuideActivity.launch(CleanResultActivity.this, cleanType, sizeText,
                                                    comeFrom, false, processStartTime, showGuide);
                                        }

                                        @Override
                                        public void onPreloadAd() {
                                            interstitialAdManager.preloadAd();
                                        }
                                    });
                                }
                            }else {
                                EventBus.getDefault().post(new ChangeHomePageToAdPageEvent(0));
                            }

                        }

                    }
                    // Posted whether or not the ad step ran.
                    EventBus.getDefault().post(new CleanSuccessEvent());


                    // The first clean of a new day stores the time and sets the count to 1. Later
                    // cleans that day add one, and the third one sends "clean_3oneday".
                    if (CleanToolUtils.isNewDay(Preferences.getLastCleanTime(CleanResultActivity.this))) {
                        Preferences.setLastCleanTime(CleanResultActivity.this, System.currentTimeMillis());
                        Preferences.setCleanTimesOneday(CleanResultActivity.this, 1);
                    } else {
                        int times = Preferences.getCleanTimesOneday(CleanResultActivity.this);
                        times++;
                        Preferences.setCleanTimesOneday(CleanResultActivity.this, times);
                        if (times == 3){
                            TrackEvent.sendSensitivityEvent(CleanResultActivity.this,"clean_3oneday");
                        }
                    }
                    // The screen closes right after asking for the ad; FinishGuideActivity is
                    // launched later from onAdClose.
                    finish();
                    break;
                default:
                    break;

            }
            return true;
        }
    });


}
