/*
 * Scans installed apps for cache junk through JunkManager, lists each app while it is scanned,
 * then cleans it when the user taps the clean button or when a three-second countdown ends.
 * onCreate builds the progress animator, views and listeners, then on API 23 and above
 * initJunkClean starts the scan. Scan callbacks append rows, turn each spinner into a size, and
 * move the progress bar and background blend. A non-empty result slides in the clean button, whose
 * arrival starts mTimer; a tap or the timer's end leads to prepareClean and executeClean, which
 * remove rows as they are optimised before fading the numbers and revealing the result text.
 * mJunkList backs the adapter, and mTotalUnit and mTotalClearUnit feed the button labels.
 */
package com.pririvo.mvp.ui.hiboard;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pririvo.app.utils.Utilities;
import com.common.lib.systemcleaner.interf.IDataResult;
import com.common.lib.systemcleaner.listener.IExecListener;
import com.common.lib.systemcleaner.listener.IScanListener;
import com.common.lib.systemcleaner.module.cache.AppJunk;
import com.common.lib.systemcleaner.module.cache.JunkManager;
import com.common.lib.systemcleaner.time.TimeController;
import com.common.lib.systemcleaner.util.UnitConverter;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiboardJunkResultActivity extends HiboardResultBaseActivity {
    /**
     * Value meant for the referrer argument of launch, which stores it under KEY_START_FROM.
     */
    public static final String REFERRER_JUNK_DETECTED = "junk_detected";

    /**
     * The only message MyHandler acts on; it is sent when the scan finds nothing, and it shows the
     * already-optimal result.
     */
    public static final int MSG_UPDATE_PROGRESS = 0x00000111;
    /**
     * Set by the optimisation's onSuccess to the cleaned size plus an "Mb" label and a newline.
     */
    public String cleansize = "";

    public TextView mNumberText;
    public Guideline mGuideline;
    public TextView mMbText;
    public RecyclerView mRecyclerView;
    public View mRootBackground;
    public ProgressBar mProgressBar;
    public ImageView mCloseImg;
    public Button mClearBtn;
    public TextView mResultText;
    public TextView mDescText;
    public HiboardResultJunkView mHiboardResultJunkView;

    public ValueAnimator mProgressAnimator;
    /**
     * Total scan size scaled by 1024*1024 in onScanned; used only in the button label that is
     * shown when the scan succeeds.
     */
    public String mTotalUnit;
    /**
     * Running size shown in mNumberText, updated during scanning and again during cleaning; the
     * countdown label reads it on every tick.
     */
    public String mTotalClearUnit;
    public CountDownTimer mTimer;
    public ArgbEvaluator mArgbEvaluator;
    /**
     * Created while the activity is being constructed, so its messages and posted runnables run on
     * the main thread and may touch views.
     */
    public MyHandler mHandler = new MyHandler();
    public JunkAdapter mAdapter;
    public CustomLinearLayoutManager mLayoutManager;

    /**
     * Passed to the adapter as its data, so rows added through the adapter are what executeClean
     * copies.
     */
    public List<AppJunk> mJunkList = new ArrayList<>();

    /**
     * Passed to JunkManager.optimization, which uses it to pace the cleaning callbacks.
     */
    public TimeController mOptTimeController = new TimeController.MoreTimeController(30, 130L, 300L);
    /**
     * Passed to JunkManager.scanning, which uses it to pace the scan callbacks.
     */
    public TimeController mScanTimeController = new TimeController.MoreTimeController(30, 80L, 800L);

    /**
     * Starts this screen with the referrer stored under KEY_START_FROM.
     */
    public static void launch(Context inContext, String referrer) {
        Intent intent = new Intent(inContext, HiboardJunkResultActivity.class);
        intent.putExtra(KEY_START_FROM, referrer);
        inContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before initEvent, because initEvent sets listeners on buttons that
        // initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiboard_junk_result);
        setSystemBar();
        initProgressAnimator();
        initViews();
        initEvent();
        // The scan uses checkSelfPermission, which needs API 23; on older devices no scan starts
        // and the list stays empty.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initJunkClean();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer is created in initEvent during onCreate, so it exists here. Removing all handler
        // callbacks stops any delayed result animation from touching views after destroy.
        mTimer.cancel();
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.hiboard_result_junk_rv);
        mAdapter = new JunkAdapter(R.layout.item_hiboard_result_junk, mJunkList);
        mLayoutManager = new CustomLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mNumberText = findViewById(R.id.text_hiboard_result_junk_number);
        mClearBtn = findViewById(R.id.btn_hiboard_result_junk_clean);
        mRootBackground = findViewById(R.id.junk_result_root_background);
        mProgressBar = findViewById(R.id.text_hiboard_result_junk_progress);
        mCloseImg = findViewById(R.id.img_hiboard_result_junk_close);
        mResultText = findViewById(R.id.text_hiboard_result_junk_result);
        mDescText = findViewById(R.id.text_hiboard_result_junk_junk_desc);
        mMbText = findViewById(R.id.text_hiboard_result_junk_mb);
        mHiboardResultJunkView = findViewById(R.id.hiboard_result_junk_view);
        mGuideline = findViewById(R.id.guide_line);
    }

    private void initEvent() {
        // A tap counts as a manual clean, so isAuto is false.
        mClearBtn.setOnClickListener(view -> prepareClean(false));
        mCloseImg.setOnClickListener(view -> onBackPressed());
        // Counts down 3000ms in 1000ms ticks. The integer division shows whole seconds remaining,
        // for example 1999ms gives 1. When the count ends, the clean starts automatically with
        // isAuto true.
        mTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mClearBtn.setText(getString(R.string.clean)
                        + "(" + mTotalClearUnit + getString(R.string.sizeUnit_Mb) + ")  " + (int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mClearBtn.setText(R.string.cleaning);
                mClearBtn.setEnabled(false);
                prepareClean(true);
            }
        };
    }

    /**
     * Carries progress from 0 to 100 into both the bar and the background blend. Scan callbacks
     * retarget it with cancel, setIntValues(current, target) and start, so each move takes 1000ms,
     * starts from where the last one stopped and is linear. A value of 50 blends the background
     * halfway between the two colours.
     */
    private void initProgressAnimator() {
        mProgressAnimator = new ValueAnimator();
        mProgressAnimator.setDuration(1000);
        mProgressAnimator.setInterpolator(new LinearInterpolator());
        mProgressAnimator.setIntValues(0, 0);
        mProgressAnimator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            makeViewToColorByFraction(mRootBackground, (float) value / 100, "#00499F", "#C94918");
            mProgressBar.setProgress(value);
        });
    }

    /**
     * Lets the content draw under the status and navigation bars. On Lollipop and above the status
     * bar becomes transparent and the navigation bar black.
     */
    private void setSystemBar() {
        int version = Build.VERSION.SDK_INT;
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * A row's tag selects its right-hand view: true shows the spinner while the app is being
     * scanned, false shows its cache size, and null leaves both views as the layout defines them.
     */
    public class JunkAdapter extends BaseQuickAdapter<AppJunk, BaseViewHolder> {
        public JunkAdapter(int id, List<AppJunk> list) {
            super(id, list);
        }

        @Override
        public void convert(BaseViewHolder helper, AppJunk item) {
            helper.setImageDrawable(R.id.img_item_hiboard_result_junk, item.getAppIcon());
            helper.setText(R.id.text_item_hiboard_result_junk_name, item.getAppName());
            if(item.getTag() != null) {
                View progress = helper.getView(R.id.pro_item_hiboard_result_junk_progress);
                View number = helper.getView(R.id.text_item_hiboard_result_junk_number);
                if((boolean)item.getTag()) {
                    progress.setVisibility(View.VISIBLE);
                    number.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.GONE);
                    number.setVisibility(View.VISIBLE);
                    // The cache size is scaled by 1024*1024 and given an Mb suffix, the same way
                    // the totals are.
                    helper.setText(R.id.text_item_hiboard_result_junk_number, UnitConverter.unitFormat(item.getDataCacheSize(), 1, 1024 * 1024) + "Mb");
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("WrongConstant")
    private void initJunkClean() {
        // Both storage permissions are required, or nothing is scanned.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            JunkManager.getInstance(mContext)
                    .scanning(mContext, new IScanListener<AppJunk, Long>() {
                        @Override
                        public void onScanStart(Context context) {

                        }

                        @Override
                        public void onScanOneStart(Context context, int groupIndex, int groupTotal, int scanCount, Long currentDataSize, AppJunk current) {
                            current.setTag(true);
                            mAdapter.addData(current);
                            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                        }

                        @Override
                        public void onScanned(Context context, int scanCount, Long totalDataSize, List<AppJunk> result) {
                            // Records the final total, which onSuccess uses to label the clean
                            // button.
                            mTotalUnit = UnitConverter.unitFormat(totalDataSize, 1, 1024 * 1024);
                        }

                        @Override
                        public void onScanning(Context context, int scanGroupIndex, int scanGroupTotal, int currentProgress, Long currentDataSize, Long totalDataSize, AppJunk current) {
                            current.setTag(false);
                            int index = mAdapter.getData().indexOf(current);
                            if (index >= 0){
                                mAdapter.notifyItemChanged(index);
                            }
                            mProgressAnimator.cancel();
                            mProgressAnimator.setIntValues((int) mProgressAnimator.getAnimatedValue(), currentProgress);
                            mProgressAnimator.start();
                            mTotalClearUnit = UnitConverter.unitFormat(totalDataSize, 1, 1024 * 1024);
                            mNumberText.setText(mTotalClearUnit);
                        }


                    }, new IDataResult<List<AppJunk>>() {
                        @Override
                        public void onSuccess(Context context, List<AppJunk> appJunks) {
                            if (appJunks == null || appJunks.size() == 0) {
                                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 0);
                                sendExecuteCleanEvent(false, true);
                                return;
                            }
                            mProgressAnimator.cancel();
                            mProgressAnimator.setIntValues((int) mProgressAnimator.getAnimatedValue(), 100);
                            mProgressAnimator.start();
                            mClearBtn.setText(getString(R.string.clean) + "(" + mTotalUnit + "Mb)  " + 3);
                            showClearButton();
                        }

                        @Override
                        public void onError(Context context, int errorCode, String msg) {

                        }

                        @Override
                        public void onComplete(Context context) {

                        }

                    }, mScanTimeController);
        }
    }

    /**
     * Its private constructor leaves mHandler as the only instance.
     */
    public class MyHandler extends Handler {
        private MyHandler() {}

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    // The bar jumps straight to 100 here, because the animator was never driven to
                    // the end when nothing was found.
                    mProgressBar.setProgress(100);
                    mResultText.setText(R.string.hiboard_junk_optimal);
                    // The 310ms delay lets the bar show full before it fades. The same finishing
                    // steps run in the optimisation's onComplete.
                    postDelayed(() -> {
                        mProgressBar.animate().alpha(0).setDuration(300).start();
                        mRootBackground.setBackgroundColor(Color.parseColor("#00499F"));
                        final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mRecyclerView, "backgroundColor",
                                Color.parseColor("#FFFFFF"), Color.parseColor("#00499F"));
                        objectAnimator.setDuration(300);
                        objectAnimator.setEvaluator(new ArgbEvaluator());
                        objectAnimator.start();
                        mHiboardResultJunkView.endJunk();
                        endNumber();
                        showResult();
                    }, 310);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void executeClean() {
        // Works on a copy, because onProgress removes rows from mJunkList through the adapter
        // while the optimisation runs. The copy is handed over in reverse order of display.
        List<AppJunk> list = new ArrayList<>(mJunkList);
        Collections.reverse(list);
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            JunkManager.getInstance(mContext)
                    .optimization(mContext, list, new IExecListener<AppJunk, Long>() {
                        @Override
                        public void onStart(Context context, Long totalData, Long total) {
                            // Switches the last row to its size view, in case it still shows a
                            // spinner when cleaning begins.
                            int size = mAdapter.getData().size();
                            int index = size - 1;
                            if (index >= 0) {
                                AppJunk item = mAdapter.getItem(index);
                                if (item != null) {
                                    item.setTag(false);
                                    mAdapter.notifyItemChanged(index);
                                }
                            }
                        }

                        @Override
                        public void onProgress(Context context, int current, int total, int progress, Long currentData, Long itemData, Long totalData, AppJunk appJunk) {
                            makeViewToColorByFraction(mRootBackground, (float) progress / 100, "#C94918", "#00499F");
                            mTotalClearUnit = UnitConverter.unitFormat(itemData, 1, 1024 * 1024);
                            mNumberText.setText(mTotalClearUnit);
                            int index = mAdapter.getData().indexOf(appJunk);
                            if (index >= 0) {
                                mAdapter.remove(index);
                                mAdapter.notifyItemRemoved(index);
                            }
                        }

                        @Override
                        public void onSuccess(Context context, Long successSize, Long totalData, Long total) {
                            // Builds the cleaned size, a newline and a hint, then shrinks the hint
                            // to 5/8 of the text size. For 40px text the hint becomes (int)40*5/8
                            // = 25px. The span starts where the hint starts and runs to the end of
                            // the text.
                            String cleanSize = UnitConverter.unitFormat(totalData, 1, 1024 * 1024) + "Mb\n";
                            cleansize = cleanSize;
                            String hint = getString(R.string.hiboard_junk_cleaned);
                            String format = cleanSize + hint;
                            SpannableString sp = new SpannableString(format);
                            AbsoluteSizeSpan size = new AbsoluteSizeSpan((int) mResultText.getTextSize() * 5 / 8);
                            sp.setSpan(size, format.indexOf(hint), format.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            mResultText.setText(sp);
                        }

                        @Override
                        public void onComplete(Context context) {
                            // Repeats the handler's finishing steps after the same 310ms delay, so
                            // the last row removal has time to finish first.
                            if (mHandler != null) {
                                mHandler.postDelayed(() -> {
                                    mRootBackground.setBackgroundColor(Color.parseColor("#00499F"));
                                    final ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mRecyclerView, "backgroundColor",
                                            Color.parseColor("#FFFFFF"), Color.parseColor("#00499F"));
                                    objectAnimator.setDuration(300);
                                    objectAnimator.setEvaluator(new ArgbEvaluator());
                                    objectAnimator.start();
                                    mHiboardResultJunkView.endJunk();
                                    endNumber();
                                    showResult();
                                }, 310);
                            }
                        }

                        @Override
                        public void onError(Context context, int errorCode, String message) {

                        }

                    }, mOptTimeController);

        }
    }

    /**
     * Disables and fades the button and the bar, then locks list scrolling so the user cannot
     * scroll while rows are removed. The timer is cancelled so that a manual tap does not also
     * fire onFinish and a second clean. The cleaning itself runs only on API 23 and above, but the
     * event is built either way.
     */
    public void prepareClean(boolean isAuto) {
        mClearBtn.setEnabled(false);
        mClearBtn.animate().alpha(0).setDuration(300).start();
        mProgressBar.animate().alpha(0).setDuration(300).start();
        mLayoutManager.setScrollEnabled(false);
        mTimer.cancel();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            executeClean();
        }
        sendExecuteCleanEvent(true, isAuto);
    }

    /**
     * Sets "from" to "auto" or "manul" when there is junk, and to "no_junk" when there is none.
     */
    public void sendExecuteCleanEvent(boolean isHaveJunk, boolean isAuto) {
        Map<String, String> map = new HashMap<>();
        if (isHaveJunk) {
            map.put("from", isAuto ? "auto" : "manul");
        } else {
            map.put("from", "no_junk");
        }

    }

    public void endNumber() {
        // The keyframes 1, 0, 0 over 240ms fade the numbers out in the first 120ms and keep them
        // hidden for the rest.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0, 0).setDuration(240);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mNumberText.setAlpha(value);
            mDescText.setAlpha(value);
            mMbText.setAlpha(value);
        });
        valueAnimator.start();
    }


    @SuppressLint("RestrictedApi")
    public void makeViewToColorByFraction(View view, float fraction, String start, String end) {
        if (mArgbEvaluator == null) {
            this.mArgbEvaluator = new ArgbEvaluator();
        }
        view.setBackgroundColor(((Integer) this.mArgbEvaluator.evaluate(fraction,
                Color.parseColor(start), Color.parseColor(end))).intValue());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void showClearButton() {
        // The button starts one button height plus 5dp below its place. Over 500ms the keyframes
        // slide it up during the first 250ms, while its alpha stays 0 until the halfway point and
        // then rises to 1.
        int padding = Utilities.pxFromDp(5.0f, Resources.getSystem().getDisplayMetrics());
        int height = mClearBtn.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator y = ObjectAnimator.ofFloat(mClearBtn, "translationY", new float[]{height + padding, 0.0f, 0.0f});
        animatorSet.playTogether(y, ObjectAnimator.ofFloat(mClearBtn, "alpha", new float[]{0.0f, 0.0f, 1.0f}));
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
        // The list's bottom padding follows the part of the button that has slid into view: height
        // + padding - translationY, which grows from 0 to its full value. Scrolling to the last
        // item keeps that item above the button.
        y.addUpdateListener(animation -> {
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                    mRecyclerView.getPaddingRight(), height + padding - (int) mClearBtn.getTranslationY());
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        });

        // The auto-clean countdown starts only after the button has fully arrived.
        y.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTimer.start();
            }
        });
    }

    /**
     * Fades the close icon in over 1000ms. After 1100ms the result text is revealed, unless the
     * activity is finishing by then.
     */
    public void showResult() {
        mCloseImg.setVisibility(View.VISIBLE);
        mCloseImg.animate().alpha(1).setDuration(1000).start();
        mHandler.postDelayed(() -> {
            if (!isFinishing()) {
                mShowResultAnim.run();
            }
        }, 1100);
    }

    public Runnable mShowResultAnim = () -> {
        // The keyframes 0, 0, 1 over 300ms keep the result text hidden for the first 150ms, then
        // fade it in.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0, 1).setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            final float value = (float) animation.getAnimatedValue();
            mResultText.setAlpha(value);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

        });
        valueAnimator.start();

    };

    /**
     * A vertical layout manager whose scrolling can be switched off. prepareClean switches it off
     * for the rest of the screen's life, and both scroll directions check the flag before the
     * normal rules.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        public boolean isScrollEnabled = true;

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            return isScrollEnabled && super.canScrollHorizontally();
        }

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }

        public void setScrollEnabled(boolean isScrollable) {
            isScrollEnabled = isScrollable;
        }
    }
}
