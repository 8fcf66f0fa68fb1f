/*
 * Runs a memory boost screen and animates its progress. On creation it asks MemoryManager for a
 * score. A score of 100 or an error ends the boost view with the optimal message; any other score
 * starts a scan, and the apps it finds are passed to an optimisation. The scan and optimisation
 * callbacks share mProgressAnimator, whose 0 to 100 value tints the root view, and mIsScanning,
 * which sets the direction of that tint. The boost view reports its own phases back through the
 * listener methods, which fade texts and show the close button.
 */
package com.pririvo.mvp.ui.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.common.lib.systemcleaner.interf.IDataResult;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.memory.MemoryManager;
import com.common.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.common.lib.systemcleaner.time.TimeController;
import com.valrinor.filemanager.R;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the boost view's phase listener, registered on it in initEvent.
 */
public class HiboardBoostResultActivity extends HiboardResultBaseActivity
        implements HiboardResultBoostView.OnBoostEndStateChangeListener {

    private static final String FROM = "FROM";

    /**
     * Carries the delayed result and optimisation steps; onDestroy removes every pending task from
     * it.
     */
    public Handler mHandler = new Handler();
    public HiboardResultBoostView mBoostView;
    public TextView mBoostingText;
    public TextView mNumberText;
    public TextView mResultText;
    public ImageView mCloseImg;
    public View mRootView;
    public Guideline mGuideline;
    /**
     * Shared by the scan and optimisation callbacks. Each update restarts it from its current
     * value, so the background tint moves on without jumping.
     */
    public ValueAnimator mProgressAnimator;

    /**
     * Created on first use in makeViewToColorByFraction.
     */
    public ArgbEvaluator mArgbEvaluator;
    public MemoryManager mMemoryManager;
    /**
     * Read on every progress frame to pick the colour direction. It is set true when the scan
     * starts and false by the first optimisation progress call.
     */
    public Boolean mIsScanning;

    /**
     * Fades the result text in from transparent to opaque over 300 ms; it runs 1300 ms after
     * onBoostReallyEnd.
     */
    public Runnable mShowResultAnim = new Runnable() {
        @Override
        public void run() {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener((ValueAnimator anim) -> mResultText.setAlpha((Float) anim.getAnimatedValue()));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }
    };

    /**
     * One controller instance is passed to both the scan and the optimisation calls.
     */
    public TimeController mTimeController = new TimeController.MoreTimeController(15, 170, 1500);

    /**
     * Launches this screen with the caller's tag stored under the FROM extra, which sendPvEvent
     * reads back.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, HiboardBoostResultActivity.class);
        intent.putExtra(FROM, from);
        context.startActivity(intent);
    }

    private void initEvent() {
        mBoostView.setOnBoostStateChangeListener(this);
        // The close button runs the same path as the back key.
        mCloseImg.setOnClickListener((View v) -> onBackPressed());
    }

    private void initViews() {
        mBoostView = findViewById(R.id.hiboard_result_boost_ball_view);
        mBoostingText = findViewById(R.id.text_hiboard_result_boost_boosting);
        mNumberText = findViewById(R.id.text_hiboard_result_boost_number);
        mResultText = findViewById(R.id.text_hiboard_result_boost_result);
        mCloseImg = findViewById(R.id.img_hiboard_result_boost_close);
        mRootView = findViewById(R.id.cons_hiboard_boast_root_view);
        mGuideline = findViewById(R.id.guide_line);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBoostPrepareStart() {
        // Fades in the status and number texts when the boost view starts preparing.
        mBoostingText.animate().alpha(1).start();
        mNumberText.animate().alpha(1).start();
    }

    @Override
    public void onBoostReallyStart() {

    }

    @Override
    public void onBoostReallyEnd() {
        // Fades the number and status texts from 1 to 0 over 240 ms. Only the status text is made
        // invisible at the end; the number text stays laid out at alpha 0.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(240);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener((ValueAnimator anim) -> {
            float a = (Float) anim.getAnimatedValue();
            mNumberText.setAlpha(a);
            mBoostingText.setAlpha(a);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBoostingText.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();

        // The result fade starts 1300 ms after this call, about a second after the 240 ms fade-out
        // ends.
        mHandler.postDelayed(() -> mShowResultAnim.run(), 1300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiborad_boost_result);
        // initEvent and initBoost come after initViews because both touch views looked up there.
        // The progress animator is built first, but it reads mRootView only once it runs.
        initProgressAnimator();
        initViews();
        sendPvEvent();
        initEvent();
        initBoost();
    }

    private void initProgressAnimator() {
        mProgressAnimator = new ValueAnimator();
        mProgressAnimator.setDuration(1000);
        mProgressAnimator.setInterpolator(new LinearInterpolator());
        // Seeds the animator with int values, so later (Integer) casts of getAnimatedValue hold.
        // Each update then uses the current value as the start of the next range.
        mProgressAnimator.setIntValues(0, 0);
        mProgressAnimator.addUpdateListener((ValueAnimator anim) -> {
            // Converts percent to a fraction: an animated value of 40 gives 0.4, which is 40% of
            // the way from the start colour to the end colour.
            float value = ((Integer) anim.getAnimatedValue()) / 100.0f;
            // While scanning, the tint runs from #00499F toward #e1501b; afterwards the colours
            // swap. So a scan that ended at 100 (#e1501b) and an optimisation restarting at 0 both
            // show #e1501b.
            String startColor = mIsScanning ? "#00499F" : "#e1501b";
            String endColor = mIsScanning ? "#e1501b" : "#00499F";
            makeViewToColorByFraction(mRootView, value,
                    startColor,
                    endColor);
        });
    }

    private void makeViewToColorByFraction(View view, float fraction, String startColor, String endColor) {
        if (mArgbEvaluator == null) {
            mArgbEvaluator = new ArgbEvaluator();
        }
        // Both colours are parsed on each call and blended by ArgbEvaluator with the fraction: 0
        // gives the start colour and 1 the end colour.
        view.setBackgroundColor((Integer) mArgbEvaluator.evaluate(fraction, Color.parseColor(startColor), Color.parseColor(endColor)));
    }

    private void initBoost() {
        mMemoryManager = MemoryManager.getInstance(mContext);
        // The score decides the path: exactly 100 skips scanning and shows the optimal message
        // after 2000 ms, while any other score starts scanningBoost.
        mMemoryManager.getScore(mContext, new IDataResult<Integer>() {
            @Override
            public void onSuccess(Context ctx, Integer o) {
                if (o == 100) {
                    mHandler.postDelayed(() -> {
                        String tipContent = getString(R.string.hiboard_boost_optimal);
                        mBoostView.endBoost();
                        mResultText.setText(tipContent);
                    }, 2000);
                } else {
                    scanningBoost(ctx);
                }
            }

            @Override
            public void onError(Context ctx, int errCode, String msg) {
                // On failure the same optimal message appears, after 500 ms.
                mHandler.postDelayed(() -> {
                    String tipContent = getString(R.string.hiboard_boost_optimal);
                    mBoostView.endBoost();
                    mResultText.setText(tipContent);
                }, 500);
            }

            @Override
            public void onComplete(Context ctx) {

            }
        });
    }

    /**
     * Returns the FROM extra, or null when there is no intent or the extra is null or empty.
     */
    private String sendPvEvent() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        String from = intent.getStringExtra(FROM);
        if (TextUtils.isEmpty(from)) {
            return null;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);

        return from;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback, so delayed endBoost, result fade or
        // optBoost calls do not run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onEndScaleStart() {
        // The close button starts transparent and fades to 0.8 alpha over 1000 ms.
        mCloseImg.setAlpha(0);
        mCloseImg.setVisibility(View.VISIBLE);
        mCloseImg.animate().alpha(0.8f).setDuration(1000).start();
    }

    @Override
    public void onEndScaleEnd() {
        // When the end scale finishes, the boost view is told to show its final state.
        mBoostView.showFinalEndOk();
    }

    public void scanningBoost(Context context) {
        mMemoryManager.scanning(context, new IScanListener<AppClearInfo, Long>() {
            @Override
            public void onScanStart(Context ctx) {
                // Marks the scan phase, so the tint runs from #00499F toward #e1501b with a 1000
                // ms step.
                mBoostingText.setText(getString(R.string.hiboard_boost_scanning));
                mProgressAnimator.setDuration(1000);
                mIsScanning = true;
            }

            @Override
            public void onScanOneStart(Context ctx, int current, int total, int percent, Long size, AppClearInfo appClearInfo) {
            }

            @Override
            public void onScanned(Context ctx, int total, Long size, List<AppClearInfo> list) {
                // A null or empty list shows the optimal message after 500 ms.
                if (null == list || list.size() == 0) {
                    mHandler.postDelayed(() -> {
                        String tipContent = getString(R.string.hiboard_boost_optimal);
                        mBoostView.endBoost();
                        mResultText.setText(tipContent);
                    }, 500);
                } else {
                    mProgressAnimator.cancel();
                    mProgressAnimator.setDuration(1000);
                    // If apps were found, the colour finishes from its current value to 100 over
                    // 1000 ms. The found apps are stopped 600 ms later, while that fill is still
                    // running.
                    mProgressAnimator.setIntValues((Integer) mProgressAnimator.getAnimatedValue(), 100);
                    mProgressAnimator.start();
                    // optBoost receives the scan's own context and found list.
                    mHandler.postDelayed(() -> optBoost(ctx, list), 600);
                }
            }

            @Override
            public void onScanning(Context ctx, int current, int total, int percent, Long size, Long totalSize, AppClearInfo appClearInfo) {
                // Integer division of the Long running total, so 204800 shows as "200Mb".
                mNumberText.setText(totalSize / 1024 + "Mb");
                mProgressAnimator.cancel();
                // Restarts from where the tint is now: at 30 with percent 55, it animates from 30
                // to 55 over the set duration.
                mProgressAnimator.setIntValues((Integer) mProgressAnimator.getAnimatedValue(), percent);
                mProgressAnimator.start();
            }
        }, null, mTimeController);
    }

    public void optBoost(Context context, List<AppClearInfo> list) {
        mMemoryManager.optimization(context, list, new IExecListener<AppClearInfo, Long>() {
            @Override
            public void onStart(Context ctx, Long total, Long totalSize) {
                // The result text puts the freed size on the first line and the freed label below
                // it.
                String result = getString(R.string.hiboard_boost_freed);
                mBoostingText.setText(R.string.hiboard_boost_boosting);

                String mmString = totalSize / 1024 + "Mb" + " \n" + result;
                SpannableString string = new SpannableString(mmString);
                // The label, from its first index to the end, is shrunk to 5/8 of the result text
                // size in pixels: a 48 px text gives a 30 px label.
                string.setSpan(new AbsoluteSizeSpan(5 * ((int) mResultText.getTextSize()) / 8),
                        mmString.indexOf(result), mmString.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                mResultText.setText(string);
                mNumberText.setText(totalSize / 1024 + "Mb");

                AnimatorSet anim = new AnimatorSet();
                // Each text shrinks to zero and back to full size over 500 ms, reaching zero at
                // 250 ms; the number and status sets run at the same time.
                anim.playTogether(ObjectAnimator.ofFloat(mNumberText, "scaleX", 1.0f, 0, 1.0f),
                        ObjectAnimator.ofFloat(mNumberText, "scaleY", 1.0f, 0, 1.0f));
                anim.setDuration(500);
                anim.setInterpolator(new LinearInterpolator());
                anim.start();

                AnimatorSet anim2 = new AnimatorSet();
                anim2.playTogether(ObjectAnimator.ofFloat(mBoostingText, "scaleX", 1.0f, 0, 1.0f),
                        ObjectAnimator.ofFloat(mBoostingText, "scaleY", 1.0f, 0, 1.0f));
                anim2.setDuration(500);
                anim2.setInterpolator(new LinearInterpolator());
                anim2.start();
            }

            @Override
            public void onProgress(Context ctx, int current, int total, int percent, Long size, Long currentSize, Long procSize, AppClearInfo appClearInfo) {
                mNumberText.setText(currentSize / 1024 + "Mb");
                mProgressAnimator.cancel();
                // The first progress call ends the scan phase: the flag flips, which reverses the
                // colours, and the range restarts at 0 over 1000 ms. Later calls continue from the
                // current value.
                if (mIsScanning) {
                    mIsScanning = false;
                    mProgressAnimator.setIntValues(0, percent);
                    mProgressAnimator.setDuration(1000);
                } else {
                    mProgressAnimator.setIntValues((Integer) mProgressAnimator.getAnimatedValue(), percent);
                }

                mProgressAnimator.start();
            }

            @Override
            public void onSuccess(Context ctx, Long total, Long totalSize, Long totalProc) {
                mProgressAnimator.cancel();
                // On success the tint fills from its current value to 100 in 500 ms.
                mProgressAnimator.setDuration(500);
                mProgressAnimator.setIntValues((Integer) mProgressAnimator.getAnimatedValue(), 100);
                mProgressAnimator.start();
            }

            @Override
            public void onError(Context ctx, int errCode, String msg) {
            }

            @Override
            public void onComplete(Context ctx) {
                // The boost view's end sequence starts from onComplete, not from onSuccess.
                mBoostView.endBoost();
            }
        }, mTimeController);
    }
}
