/*
 * Shows a result screen after a battery optimisation or after an install or uninstall tip, picking
 * the path from the "FROM" extra. The two tip entries run a timed 1 to 100 percent counter and
 * then call showCompleted. Every other entry asks BatteryManager for a score: a score of 100 or a
 * score error goes straight to showOptimal, and any other score leads to a scan and then to
 * optimising the scanned apps while progress is shown. Every path ends in showResult, which fades
 * in the close button and then the result text. Delayed work goes through mHandler and animators
 * are kept in mAnimators, so onDestroy can stop both.
 */
package com.pririvo.mvp.ui.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.systemcleaner.interf.IDataResult;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.battery.BatteryManager;
import com.common.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.common.lib.systemcleaner.time.TimeController;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiboardBatteryResultActivity extends HiboardResultBaseActivity {
    public BatteryManager mBatteryManager;
    public HiboardResultBatteryView mBatteryView;
    public TextView mDescText;
    public TextView mNumberText;
    public TextView mResultText;
    public ImageView mCloseImg;
    public Handler mHandler = new Handler();
    /**
     * Passed unchanged to BatteryManager.optimization in optBattery; no other code in this class
     * reads it.
     */
    public TimeController mOptTimeController = new TimeController.MoreTimeController(7, 50, 1500);
    /**
     * Holds each ValueAnimator this class starts, so onDestroy can detach and cancel it. Without
     * this, an animator still running after the screen closes could call back into views that are
     * gone.
     */
    private final List<ValueAnimator> mAnimators = new ArrayList<ValueAnimator>();

    public static final String REFERRER_INSTALL_TIP = "install_tip";
    public static final String REFERRER_UNINSTALL_TIP = "uninstall_tip";
    public static final String KEY_EXTRA = "key_extra";

    /**
     * TextUtils.equals accepts null, so a null entry returns false and the activity takes the
     * battery-score path.
     */
    public static boolean isExtraWay(String entry) {
        return TextUtils.equals(entry, REFERRER_INSTALL_TIP) || TextUtils.equals(entry, REFERRER_UNINSTALL_TIP);
    }

    public static void launch(Context ctx, String from) {
        Intent activityIntent = new Intent(ctx, HiboardBatteryResultActivity.class);
        activityIntent.putExtra("FROM", from);
        ctx.startActivity(activityIntent);
    }

    /**
     * Adds the KEY_EXTRA value, which the uninstall-tip path reads as the app name it shows.
     */
    public static void launch(Context ctx, String from, String extra) {
        Intent activityIntent = new Intent(ctx, HiboardBatteryResultActivity.class);
        activityIntent.putExtra("FROM", from);
        activityIntent.putExtra(KEY_EXTRA, extra);
        ctx.startActivity(activityIntent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiboard_battery_result);
        initViews();
        // The result is null when the intent or its "FROM" extra is missing or empty. isExtraWay
        // then returns false for it.
        String from = sendPvEvent();

        // initViews must run before initEvent and before either branch below, because both use the
        // view fields it sets.
        initEvent();

        if (isExtraWay(from)) {
            doExtraWay(from);
        } else {
            initBattery();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the "FROM" extra, or null if there is no intent or the extra is empty. The map built
     * below is not passed anywhere in this class.
     */
    private String sendPvEvent() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        String from = intent.getStringExtra("FROM");
        if (TextUtils.isEmpty(from)) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", from);
        return from;
    }

    private void initViews() {
        mBatteryView = (HiboardResultBatteryView) findViewById(R.id.hiboard_result_battery_view);
        mDescText = (TextView) findViewById(R.id.text_hiboard_result_battery_desc);
        mNumberText = (TextView) findViewById(R.id.text_hiboard_result_battery_number);
        mResultText = (TextView) findViewById(R.id.text_hiboard_result_battery_result);
        mCloseImg = (ImageView) findViewById(R.id.img_hiboard_result_battery_close);
    }

    private void initEvent() {
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void doExtraWay(String entry) {
        // The tip paths show the counter and description at full opacity right away. The scan path
        // fades them in from onScanning instead.
        mNumberText.setAlpha(1);
        mDescText.setAlpha(1);

        if (REFERRER_INSTALL_TIP.equals(entry)) {
            mDescText.setText(R.string.install_app_scanning);
            // Counts from 1 to 100 over 3500 ms, slowing toward the end, and writes "N %" on each
            // frame. Both the end and cancel listeners show the same completion text, so an early
            // cancel still reaches the result screen. onDestroy removes these listeners before it
            // cancels, so a cancel there shows nothing.
            ValueAnimator update = ValueAnimator.ofInt(1, 100);
            update.setInterpolator(new DecelerateInterpolator());
            update.setDuration(3500);
            update.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int integer = (Integer) animation.getAnimatedValue();
                    mNumberText.setText(integer + " %");
                }
            });
            update.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    showCompleted(getString(R.string.finish), getString(R.string.install_app_scan_complete));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showCompleted(getString(R.string.finish), getString(R.string.install_app_scan_complete));
                }
            });
            mAnimators.add(update);
            update.start();
        } else if (REFERRER_UNINSTALL_TIP.equals(entry)) {
            // The app name comes from KEY_EXTRA and is put before the "cleaned" string in the
            // completion description.
            final String name = getIntent().getStringExtra(KEY_EXTRA);
            mDescText.setText(R.string.uninstalled_dialog_cleaning);

            ValueAnimator update = ValueAnimator.ofInt(1, 100);
            update.setInterpolator(new DecelerateInterpolator());
            update.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int integer = (Integer) animation.getAnimatedValue();
                    mNumberText.setText(integer + " %");
                }
            });
            // Same counter as the install branch, but it runs over 4500 ms.
            update.setDuration(4500);
            update.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    showCompleted(getString(R.string.hiboard_boost_optimal), name + " " + getString(R.string.cleaned));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    showCompleted(getString(R.string.hiboard_boost_optimal), name + " " + getString(R.string.cleaned));
                }
            });
            mAnimators.add(update);
            update.start();
        }
    }

    /**
     * Decides the flow from the score. An error shows the optimal result after 500 ms, a score of
     * exactly 100 shows it after 2000 ms, and any other value starts a scan.
     */
    private void initBattery() {
        mBatteryManager = BatteryManager.getInstance(mContext);
        mBatteryManager.getScore(mContext, new IDataResult<Integer>() {
            @Override
            public void onComplete(Context context) {

            }

            @Override
            public void onError(Context context, int code, String reason) {
                showOptimal(500);
            }

            @Override
            public void onSuccess(Context context, Integer integer) {
                if (integer == 100) {
                    showOptimal(2000);
                } else {
                    scanningBattery(context);
                }
            }
        });
    }

    /**
     * Runs one scan. Each onScanning callback fades the counter and description in again.
     * onScanned sends a null or empty list to showOptimal(2000) and any other list to optBattery.
     * The second listener, the IDataResult, has no effect here.
     */
    public void scanningBattery(final Context ctx) {
        mBatteryManager.scanning(ctx, new IScanListener<AppClearInfo, Long>() {

            @Override
            public void onScanStart(Context context) {
            }

            @Override
            public void onScanOneStart(Context context, int pos, int totalSize, int percent, Long totalItemSize, AppClearInfo appClearInfo) {
            }

            @Override
            public void onScanning(Context context, int pos, int totalSize, int percent, Long totalItemSize, Long totalScannedSize, AppClearInfo appClearInfo) {
                mDescText.animate().alpha(1).start();
                mNumberText.animate().alpha(1).start();
            }

            @Override
            public void onScanned(Context context, int errorCode, Long totalScannedSize, List<AppClearInfo> dataList) {
                if (dataList == null || dataList.size() == 0) {
                    showOptimal(2000);
                } else {
                    optBattery(context, dataList);
                }
            }
        }, new IDataResult<List<AppClearInfo>>() {
            @Override
            public void onComplete(Context context) {
            }

            @Override
            public void onError(Context context, int code, String reason) {
            }

            @Override
            public void onSuccess(Context context, List<AppClearInfo> dataList) {
            }
        }, null);
    }

    /**
     * Posts through mHandler so onDestroy can drop the call if the screen closes during the delay.
     * The screen shows the optimal message, clears both progress texts, fades them out and then
     * starts showResult.
     */
    public void showOptimal(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mResultText.setText(getString(R.string.hiboard_battery_optimal));
                mBatteryView.endBattery();
                mNumberText.setText("");
                mDescText.setText("");
                endNumber();
                showResult();
            }
        }, delay);
    }

    /**
     * Runs at once, unlike showOptimal. It does not call endNumber, so the description stays
     * visible and shows desc under the title, while the counter text is cleared.
     */
    public void showCompleted(String title, String desc) {
        mResultText.setText(title);
        mBatteryView.endBattery();
        mNumberText.setText("");
        mDescText.setText(desc);
        showResult();
    }

    /**
     * Optimises the scanned apps. Each onProgress call adds the app's package name to the battery
     * view and shows "percent%". onSuccess writes the minutes gained into mResultText, and
     * onComplete ends the battery view, fades out the counter and runs showResult.
     */
    public void optBattery(Context ctx, List<AppClearInfo> dataList) {
        mBatteryManager.optimization(ctx, dataList, new IExecListener<AppClearInfo, Long>() {
            @Override
            public void onStart(Context context, Long currentUnit, Long diff) {
            }

            @Override
            public void onProgress(Context context, int pos, int totalSize, int percent, Long total, Long cleaned, Long cleaning, AppClearInfo value) {
                mBatteryView.addClearingApp(value.getPackageName());
                mNumberText.setText(percent + "%");
            }

            @Override
            public void onComplete(Context context) {
                mBatteryView.endBattery();
                endNumber();
                showResult();
            }

            @Override
            public void onSuccess(Context context, Long total, Long cleaned, Long remaining) {
                String mins = "";
                // Chooses the singular or plural unit. A cleaned value of 1 gives "1 min\n" and a
                // value of 3 gives "3 mins\n".
                if (cleaned >= 2) {
                    mins = cleaned + " mins\n";
                } else {
                    mins = cleaned + " min\n";
                }
                String temp = mins + getString(R.string.hiboard_battery_result);
                SpannableString sp = new SpannableString(temp);
                // The cast applies to getTextSize before the integer arithmetic. For example,
                // 48.0f becomes 48 * 5 / 8 = 30 px, and 45.5f becomes 45 * 5 / 8 = 28 px. The
                // smaller size covers only the appended result string, so the minutes line keeps
                // the full size.
                sp.setSpan(new AbsoluteSizeSpan((int) mResultText.getTextSize() * 5 / 8), temp.indexOf(getString(R.string.hiboard_battery_result)), temp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mResultText.setText(sp);
            }

            @Override
            public void onError(Context context, int errorCode, String reason) {
            }
        }, mOptTimeController);
    }

    /**
     * Fades mResultText from 0 to 1 over 300 ms at a linear rate. The animator is recorded in
     * mAnimators so onDestroy can cancel it.
     */
    public Runnable mShowResultAnim = new Runnable() {

        @Override
        public void run() {
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
            va.setDuration(300);
            va.setInterpolator(new LinearInterpolator());
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mResultText.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            mAnimators.add(va);
            va.start();
        }
    };

    /**
     * The close button fades to 0.8 alpha over 1000 ms. The result text fade is posted 1100 ms
     * later, so it starts just after the button has finished.
     */
    public void showResult() {
        mCloseImg.setAlpha(0f);
        mCloseImg.setVisibility(View.VISIBLE);
        mCloseImg.animate().alpha(0.8f).setDuration(1000).start();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowResultAnim.run();
            }
        }, 1100);
    }

    /**
     * Fades the counter and the description together from 1 to 0 over 240 ms.
     */
    public void endNumber() {
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        va.setDuration(240);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float round = (Float) animation.getAnimatedValue();
                mNumberText.setAlpha(round);
                mDescText.setAlpha(round);
            }
        });
        mAnimators.add(va);
        va.start();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending showOptimal or delayed showResult posts so they cannot touch the views
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        for (ValueAnimator animator : mAnimators) {
            // Listeners are removed before cancel so that cancelling a tip counter does not
            // trigger its onAnimationCancel, which would call showCompleted.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        mAnimators.clear();
        // View property animations started with animate() are not in mAnimators, so they are
        // cancelled one by one here.
        mCloseImg.animate().cancel();
        mDescText.animate().cancel();
        mNumberText.animate().cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
