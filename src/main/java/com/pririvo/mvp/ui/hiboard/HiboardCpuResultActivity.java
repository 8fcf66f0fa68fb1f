/*
 * Shows the outcome of a CPU cooling run. A score request to CpuManager decides the path: a
 * perfect score or an error shows an "optimal" message after a delay, and any other score leads to
 * a scan followed by optimization of the scanned apps, which updates a temperature readout as it
 * goes. Both paths finish the same way. The CPU and snow views are stopped, the number and
 * description texts fade out, the close button fades in, and then the result text fades in through
 * a runnable posted on the shared Handler.
 */
package com.pririvo.mvp.ui.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.pririvo.mvp.ui.hiboard.snow.SnowView;
import com.common.lib.systemcleaner.interf.IDataResult;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.cpu.CpuManager;
import com.common.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.common.lib.systemcleaner.time.TimeController;
import com.valrinor.filemanager.R;

import java.util.List;

public class HiboardCpuResultActivity extends HiboardResultBaseActivity {

    public ImageView mCloseImg;
    public TextView mNumberText, mDescText, mResultText;
    public HiboardResultCpuView mCpuView;
    public Guideline mGuideline;
    public SnowView mSnowView;

    public boolean mNeedShowNative = false;
    public CpuManager mCpuManager;
    public Handler mHandler = new Handler();

    public TimeController mOptTimeController;

    {
        // Created in an instance initializer so it already exists when optCpu hands it to
        // CpuManager.optimization as the timing controller.
        mOptTimeController = new TimeController.MoreTimeController(15, 170L, 1500L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiboard_cpu_result);
        // Views must be looked up before initEvent and initCpu, because the listeners and the
        // score callbacks write straight into these fields.
        initViews();
        initEvent();
        initCpu();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        mCpuView = findViewById(R.id.hiboard_result_cpu_view);
        mSnowView = findViewById(R.id.hiboard_result_cpu_snow_view);
        mDescText = findViewById(R.id.text_hiboard_result_cpu_desc);
        mNumberText = findViewById(R.id.text_hiboard_result_cpu_number);
        mResultText = findViewById(R.id.text_hiboard_result_cpu_result);
        mCloseImg = findViewById(R.id.img_hiboard_result_cpu_close);
        mGuideline = findViewById(R.id.guide_line);
    }

    private void initEvent() {
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A score of exactly 100 skips scanning and shows the optimal state after 2000 ms. Any other
     * score starts scanningCpu. An error shows the optimal state sooner, after 500 ms.
     */
    private void initCpu() {
        mCpuManager = CpuManager.getInstance(mContext);
        mCpuManager.getScore(mContext, new IDataResult<Integer>() {
            @Override
            public void onError(Context context, int errorCode, String errorMsg) {
                showOptimal(500);
            }

            @Override
            public void onSuccess(Context context, Integer result) {
                if (result == 100) {
                    showOptimal(2000);
                } else {
                    scanningCpu(context);
                }
            }

            @Override
            public void onComplete(Context context) {

            }
        });
    }

    public void scanningCpu(Context context) {
        // The two trailing arguments are passed as null; only the scanning and scanned callbacks
        // do any work here.
        mCpuManager.scanning(context, new IScanListener<AppClearInfo, Double>() {

            @Override
            public void onScanStart(Context context) {

            }

            @Override
            public void onScanOneStart(Context context, int type, int start, int total, Double tempMin, AppClearInfo appInfo) {

            }

            @Override
            public void onScanning(Context context, int type, int start, int step, Double totalTraffic, Double temperatureTrafficMb, AppClearInfo appInfo) {
                // Each scanning callback fades the description and number texts toward full
                // opacity, so repeated calls keep them visible rather than flickering.
                mDescText.animate().alpha(1).start();
                mNumberText.animate().alpha(1).start();
            }

            @Override
            public void onScanned(Context context, int rowNum, Double total, List<AppClearInfo> list) {
                // A null or empty list means there is nothing to optimize, so it is handled like a
                // perfect score, with the same 2000 ms delay.
                if (list == null || list.size() == 0) {
                    showOptimal(2000);
                } else {
                    optCpu(context, list);
                }
            }
        }, null, null);
    }

    public void optCpu(Context context, List<AppClearInfo> appList) {
        mCpuManager.optimization(context, appList, new IExecListener<AppClearInfo, Double>() {
            @Override
            public void onStart(Context context, Double count, Double size) {

            }

            @Override
            public void onProgress(Context context, int rowNum, int start, int step, Double temperatureMin, Double temperatureMax, Double temperature, AppClearInfo module) {
                // Shows the current step's minimum temperature by Double string concatenation; for
                // example, 42.0 becomes "42.0℃".
                mNumberText.setText(temperatureMin + "℃");
            }

            @Override
            public void onSuccess(Context context, Double oldTemperature, Double newTemperature, Double coolDownNumber) {
                String str = getString(R.string.hiboard_cpu_result);
                // The result reads as two lines: the cooled-down amount with ℃, then the localized
                // message.
                String strResult = coolDownNumber + "℃\n" + str;
                SpannableString spannableString = new SpannableString(strResult);
                // The cast binds to getTextSize before the arithmetic, so a size of 41.5 px
                // becomes 41 * 5 / 8 = 25 px for the message part. The span runs from the message
                // start to the end of the text, and EXCLUSIVE_INCLUSIVE also covers text appended
                // at the end.
                spannableString.setSpan(new AbsoluteSizeSpan((int) mResultText.getTextSize() * 5 / 8), strResult.indexOf(str), strResult.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mResultText.setText(spannableString);
            }

            @Override
            public void onComplete(Context context) {
                // Same teardown as showOptimal, except the result text set in onSuccess is kept
                // instead of being replaced by the optimal message.
                mCpuView.endCpu();
                mSnowView.endWithFadeOut(800);
                endNumber();
                showResult();
            }

            @Override
            public void onError(Context context, int errorCode, String errorMsg) {

            }
        }, mOptTimeController);
    }

    /**
     * Runs the teardown on the Handler after delayTime milliseconds. The callers pass 500 ms after
     * a score error and 2000 ms after a perfect score or an empty scan.
     */
    public void showOptimal(long delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCpuView.endCpu();
                mSnowView.endWithFadeOut(800);
                mResultText.setText(R.string.hiboard_cpu_optimal);
                // The number and description texts are emptied so only the optimal message remains
                // once they fade out.
                mNumberText.setText("");
                mDescText.setText("");
                endNumber();
                showResult();
            }
        }, delayTime);
    }

    public void endNumber() {
        // Fades the number and description texts together from 1 to 0 over 240 ms at a constant
        // rate.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(240L);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mNumberText.setAlpha(value);
            mDescText.setAlpha(value);
        });
        valueAnimator.start();
    }

    public void showResult() {
        // Alpha is reset to 0 before the button is made visible, so it fades in to 0.8 over 1000
        // ms instead of appearing at once.
        mCloseImg.setAlpha(0);
        mCloseImg.setVisibility(View.VISIBLE);
        //关闭按钮入场动画
        mCloseImg.animate().alpha(0.8f).setDuration(1000L).start();
        // Sets the same finish behavior that initEvent already attached, replacing that listener.
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The result text fade is posted 1100 ms out, so it starts just after the 1000 ms
        // close-button fade ends.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowResultAnim.run();
            }
        }, 1100L);
    }

    //百分比底线动画展示
    private void updateGuidelinePercent(ValueAnimator valueAnimator) {
        // The animated value becomes the guideline's percentage position; reassigning the layout
        // params makes ConstraintLayout lay the view out again.
        float percent = (float) valueAnimator.getAnimatedValue();
        ConstraintLayout.LayoutParams mParams = (ConstraintLayout.LayoutParams) mGuideline.getLayoutParams();
        mParams.guidePercent = percent;
        mGuideline.setLayoutParams(mParams);
    }

    //结果展示动画
    public Runnable mShowResultAnim = new Runnable() {
        @Override
        public void run() {
            // Fades the result text from transparent to opaque over 300 ms through setResultAlpha.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(animation -> {
                setResultAlpha(animation);
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    };

    private void setResultAlpha(ValueAnimator valueAnimator) {
        // The animated fraction from mShowResultAnim is used directly as the alpha, from 0 to 1.
        float percent = (float) valueAnimator.getAnimatedValue();
        mResultText.setAlpha(percent);
    }
}
