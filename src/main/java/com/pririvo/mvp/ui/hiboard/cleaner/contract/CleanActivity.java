/*
 * Runs the junk scan-and-clean screen as the CleanContract.UI side. onCreate reads the launch
 * extras. Only when come_from is non-empty does it build a CleanPresenter and start it. The UI
 * callbacks then move currentState from SCANING to SCAN_RESULT to CLEANING, and the back button
 * and exit dialog choose their action from that state. Cleaning is timed by runnables posted on
 * mKeyButton: rows slide out, then cleanRunnable opens CleanResultActivity. When the application
 * counts no running activity, that launch is put off through isHomedWhenCleanFinished until
 * onResume.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.contract;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.pririvo.CleanApplication;
import com.pririvo.app.event.ProcessFinishEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.model.entity.MessageEvent;
import com.pririvo.mvp.ui.activity.finishguide.FinishGuideActivity;
import com.pririvo.mvp.ui.dialog.OnActionListener;
import com.pririvo.mvp.ui.dialog.ScanExitDialog;
import com.pririvo.mvp.ui.hiboard.base.ProgressState;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.notification.NotificationUiService;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.InterstitialAdManager;

import debug.log.AppLogger;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class CleanActivity extends AppCompatActivity implements CleanContract.UI, View.OnClickListener {

    public CleanContract.Presenter mPresenter;

    public RecyclerView mExpandListView;
    public View mDisplayView;
    public ProgressBar mProgressBar;
    public TextView mKeyButton;
    public TextView mProgressTex;
    public TextView mSizeTex;
    public TextView mUnitTex;

    public ValueAnimator mProgressAnimator;
    public ValueAnimator colorAnimator;
    /**
     * Set once the end animation starts; until then refreshDisplay never enables the clean button.
     */
    public boolean mHadScanCompleted = false;
    public Context mContext;
    /**
     * Stays null when the intent has no extras, so no presenter is created; exit resets it to
     * empty.
     */
    public String come_from = null;

    /**
     * Set on the first exit dialog and forwarded to every CleanResultActivity launch.
     */
    public boolean hasShowExitDialog = false;
    /**
     * Read from the "random_cleansize" extra; only a positive value reaches the presenter.
     */
    public long randomSize = 0;
    public String uninstallPkgName = null;

    public InterstitialAdManager interstitialAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        mContext = this;
        // getInstance() can return null here, in which case the manager is obtained with this
        // context before initAd.
        interstitialAdManager = InterstitialAdManager.getInstance();
        if (interstitialAdManager == null) {
            interstitialAdManager = InterstitialAdManager.getInstance(mContext);
        }
        interstitialAdManager.initAd();

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle arg = getIntent().getExtras();
            this.come_from = arg.getString("come_from", "");
            this.startTime = arg.getLong("come_start_time", 0);
            this.randomSize = arg.getLong("random_cleansize", 0);
            this.uninstallPkgName = arg.getString("remove_pkg");
            // A missing or non-positive start time is replaced by the current time, so later
            // events carry a real timestamp.
            if (startTime <= 0) {
                startTime = System.currentTimeMillis();
            }
        }
        if (!TextUtils.isEmpty(come_from)) {
            currentPage = "clean_scanning";
            CleanPresenter presenter = new CleanPresenter(this);
            // The package name is passed on only together with a positive randomSize.
            if (randomSize > 0) {
                presenter.setRandomShamData(randomSize);
                if (!TextUtils.isEmpty(uninstallPkgName)) {
                    presenter.setShamPkgName(uninstallPkgName);
                }
            }
            presenter.start();
        }
    }

    public static boolean scanCompleted = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. No "random_cleansize" or
     * "remove_pkg" extra is set, so randomSize stays 0.
     */
    public static void launch(Context context, String comeFrom, long startTime) {
        Intent intent = new Intent(context, CleanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("come_from", comeFrom);
        intent.putExtra("come_start_time", startTime);
        context.startActivity(intent);
    }

    @Override
    public void attachPresenter(CleanContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void disableAnimation() {
        mExpandListView.setItemAnimator(null);
    }

    @Override
    public void refreshDisplay(long total, boolean isEmpty, long startTime, String path) {
        String format = getString(R.string.scan_progress);
        if (total > 0 || isEmpty) {
            if (mHadScanCompleted) {
                mKeyButton.setEnabled(true);
            }
        } else {
            mKeyButton.setEnabled(false);
        }
        if (path != null) {
            mProgressTex.setText(String.format(format, path));
        }
        // SizeFormatter splits the byte count into a number part and a unit part, shown in two
        // text views.
        SizeFormatter.UnitSize unitSize = SizeFormatter.format(total);
        cleanSize = total;
        mSizeTex.setText(unitSize.size);
        mUnitTex.setText(unitSize.unit);
    }

    /**
     * After the first dialog, a back press in any other state exits at once. For example, if the
     * dialog first showed during SCANING and back is pressed again in SCAN_RESULT, it exits with
     * no dialog. A back press in the same state shows the dialog again.
     */
    public void onBack() {
        if (firstShowExitState != null && firstShowExitState != currentState) {
            exit();
        } else {
            if (currentState == ProgressState.SCANING) {//正在扫描结果
                showExitDialog(1, false);

            } else if (currentState == ProgressState.SCAN_RESULT) {//扫描完成,点击立即清理
                showExitDialog(2, false);
            } else if (currentState == ProgressState.CLEANING) {
                // Cancels the pending clean completion so the result screen cannot open under the
                // dialog. The flag makes onDialogCancle do that completion instead.
                mKeyButton.removeCallbacks(cleanRunnable);
                isDialogShowWhenCleanFinished = true;
                showExitDialog(1, true);
            } else {
                exit();
            }
        }
    }

    /**
     * Records the state of the first dialog only and is never reset.
     */
    public ProgressState firstShowExitState;

    public void exit() {
        if (mKeyButton != null && cleanRunnable != null) {
            mKeyButton.removeCallbacks(cleanRunnable);
            // Reports the clean flow's finish with its start time and the page reached, then
            // clears come_from before finishing.
            EventBus.getDefault().post(new ProcessFinishEvent(FinishGuideActivity.CLEAN, startTime, currentPage));
            come_from = "";
            finish();
        }
    }

    public boolean isExitDialogShowing;

    /**
     * 显示返回对话框
     */
    private void showExitDialog(final int type, boolean navigation) {
        // For type 2 (shown at SCAN_RESULT), the positive button starts cleaning; any other type
        // exits. The negative button passes the type to onDialogCancle, and a back-cancel passes
        // -1.
        ScanExitDialog scanExitDialog = new ScanExitDialog(this, "clean", navigation, type, 0);
        scanExitDialog.setActionListener(new OnActionListener() {
            @Override
            public void onNegativeClick() {
                if (scanExitDialog != null) {
                    scanExitDialog.dismiss();
                }
                onDialogCancle(type);
            }

            @Override
            public void onPostiveClick() {
                if (scanExitDialog != null) {
                    scanExitDialog.dismiss();
                }
                if (type == 2) {
                    startClean();
                } else {
                    exit();
                }
            }
        });
        scanExitDialog.setCancleListener(new ScanExitDialog.OnBackCancelListener() {
            @Override
            public void onCancle() {
                onDialogCancle(-1);
            }
        });

        // These flags let cleanRunnable and onCompletedScanJunk skip opening the result screen
        // while the dialog is up.
        scanExitDialog.setOnDismissListener(dialog -> isExitDialogShowing = false);
        scanExitDialog.setOnShowListener(dialog -> isExitDialogShowing = true);
        scanExitDialog.show();
        this.hasShowExitDialog = true;
        if (firstShowExitState == null) {
            firstShowExitState = currentState;
        }
    }

    public boolean isFinished;

    @Override
    public void finish() {
        super.finish();
        // Lets onCompletedScanJunk avoid launching a result screen after the activity has begun
        // finishing.
        this.isFinished = true;
    }

    /**
     * Declining to clean at the result stage exits. Otherwise the result screen opens only for a
     * zero-size result, or when the dialog cut into cleaning. In that case it first does the
     * timestamp and prepareCachePath work that the removed cleanRunnable would have done, and
     * passes total rather than cleanSize.
     */
    public void onDialogCancle(int type) {
        if (type == 2) {
            exit();
        } else {
            if ((currentState == ProgressState.SCAN_RESULT && cleanSize == 0) || isDialogShowWhenCleanFinished) {
                if (isDialogShowWhenCleanFinished) {
                    mLastCleanTimestamp = System.currentTimeMillis();
                    JunkCleanMan.prepareCachePath(path);
                }
                // With no counted activity, the result launch waits for onResume.
                if (CleanApplication.getInstance().getActivityCount() == 0) {
                    this.isHomedWhenCleanFinished = true;
                } else {
                    CleanResultActivity.launch(this, hasShowExitDialog, total, come_from, startTime);
                }
            }
        }
    }

    /**
     * Filled by startCleanDelay and read when the clean completes.
     */
    public long total;
    public Set<String> path;
    public String currentPage = "clean_scanning";
    public long startTime = 0;
    public ProgressState currentState = ProgressState.SCANING;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The presenter is terminated before the activity tears down.
        if (mPresenter != null)
            mPresenter.terminate();
        super.onDestroy();
    }

    @Override
    public void terminate() {
        finish();
    }

    @Override
    public void setSupportActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.clean);
        ImageView ivBack = toolbar.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        setSupportActionBar(toolbar);
        Window window = getWindow();
        View view = window.getDecorView();
        // Low-profile mode dims the system bars while this screen is shown.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }


    @Override
    public void setUpComponents(RecyclerView.Adapter adapter) {
        mExpandListView = findViewById(R.id.expandListView);
        mKeyButton = findViewById(R.id.oneKeyButton);
        // Starts disabled; it is enabled by refreshDisplay once the scan has completed, or by the
        // end animation.
        mKeyButton.setEnabled(false);
        mProgressBar = findViewById(R.id.progressBar);
        mProgressTex = findViewById(R.id.startScan);
        mSizeTex = findViewById(R.id.sizeDisplay);
        mUnitTex = findViewById(R.id.sizeUnit);
        mDisplayView = findViewById(R.id.cleanDisplayHeader);
        mKeyButton.setOnClickListener(this);

        // Hidden until the end animation finishes, when it becomes visible.
        warning = findViewById(R.id.ll_warning);

        LinearLayoutManager manager = new LinearLayoutManager(this);

        // Turning off change animations stops item rebinds from cross-fading.
        RecyclerView.ItemAnimator itemAnimator = mExpandListView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mExpandListView.setLayoutManager(manager);
        mExpandListView.setAdapter(adapter);
    }

    public LinearLayout warning;

    @Override
    public void startCleanDelay(Set<String> path, long total) {
        // Disabled so a second press cannot queue another clean.
        mKeyButton.setEnabled(false);

        this.total = total;
        this.path = path;
        // Rows start sliding at 200 ms. The last row starts by about 800 ms and ends by about 1100
        // ms, before the 1200 ms clean completion.
        mKeyButton.postDelayed(this::startCleanCleanActivity, 600 / 3);
        mKeyButton.postDelayed(cleanRunnable, 600 * 2);
    }

    /**
     * Slides each visible row left by the screen width over 300 ms, staggering the starts so the
     * top rows leave first.
     */
    public void startCleanCleanActivity() {
        int count = mExpandListView.getChildCount();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        for (int c = 0; c < count; c++) {
            // The delay is 600 ms times (1 + p^5). With 4 rows, row 0 has p=-1 and starts at 0 ms.
            // Row 2 has p=-0.5 and starts at 581 ms. Row 3 has p=-0.25 and starts at 599 ms.
            float p = ((float) c) / ((float) count) - 1;
            float ratio = 1 + p * p * p * p * p;
            int duration = (int) (600 * ratio);
            mExpandListView.getChildAt(c)
                    .animate()
                    .translationX(-width)
                    .setDuration(300)
                    .setStartDelay(duration)
                    .start();
        }
    }

    /**
     * Set when the dialog cancels a pending clean completion, so that onDialogCancle carries it
     * out.
     */
    public boolean isDialogShowWhenCleanFinished;
    /**
     * Stamps the clean time and calls prepareCachePath on the stored paths. It then opens the
     * result screen with cleanSize unless the exit dialog is showing, or defers the launch when no
     * activity is counted.
     */
    public Runnable cleanRunnable = new Runnable() {
        @Override
        public void run() {
            mLastCleanTimestamp = System.currentTimeMillis();
            JunkCleanMan.prepareCachePath(path);

            if (CleanApplication.getInstance().getActivityCount() == 0) {
                isHomedWhenCleanFinished = true;
            } else {
                if (!isExitDialogShowing) {
                    AppLogger.log("cleanRunnable :: CleanResultActivity");
                    CleanResultActivity.launch(CleanActivity.this, hasShowExitDialog, cleanSize, come_from, startTime);
                }
            }

        }
    };

    /**
     * Static, so it holds the last clean time across instances; a scan that finds nothing also
     * sets it.
     */
    public static long mLastCleanTimestamp = 0;


    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        // The enabled check stops clicks before the scan has finished, and during cleaning.
        if (btnId == R.id.oneKeyButton && v.isEnabled()) {
            startClean();
        }
    }

    public boolean isHomedWhenCleanFinished;
    public long cleanSize = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Performs the launch that was put off, then clears the flag so it happens only once.
        if (isHomedWhenCleanFinished) {
            CleanResultActivity.launch(this, hasShowExitDialog, cleanSize, come_from, startTime);
            isHomedWhenCleanFinished = false;
        }
    }

    @Override
    public void onErrorHappenedWhenScan() {
        // The scan-error callback is posted to the main thread because it touches views.
        runOnUiThread(this::lambdaOnErrorHappenedWhenScan);
    }

    @Override
    public void onCompletedScanJunk(long total) {
        currentPage = "scanresult";
        currentState = ProgressState.SCAN_RESULT;
        if (total <= 0) {
            mLastCleanTimestamp = System.currentTimeMillis();
            if (CleanApplication.getInstance().getActivityCount() == 0) {
                isHomedWhenCleanFinished = true;
            } else {
                if (!isExitDialogShowing) {
                    if (!isFinished) {
                        AppLogger.log("onCompletedScanJunk :: CleanResultActivity");
                        CleanResultActivity.launch(this, hasShowExitDialog, 0, come_from, startTime);
                    }
                }
            }
        } else {
            AppLogger.log("animate2End");
            animate2End(total);
        }
    }

    /**
     * An error is shown the same way as a completed scan with no size.
     */
    public void lambdaOnErrorHappenedWhenScan() {
        animate2End(0);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onStartScan() {
        mExpandListView.setEnabled(false);
        colorAnimator = ValueAnimator.ofInt(Color.parseColor("#0279FF"), Color.parseColor("#e73f2c"));
        // ArgbEvaluator blends the two colors per channel; plain int interpolation would cycle
        // through unrelated colors.
        colorAnimator.setEvaluator(ArgbEvaluator.getInstance());
        colorAnimator.addUpdateListener(this::onStartScan0CleanActivity);
        colorAnimator.setDuration(3000);
        colorAnimator.start();

        mProgressAnimator = ValueAnimator.ofInt(0, 75);
        mProgressAnimator.addUpdateListener(this::onStartScan1CleanActivity);
        mProgressAnimator.setDuration(3000);
        mProgressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                AppLogger.log("onAnimationEnd");
            }
        });
        mProgressAnimator.start();
        currentPage = "clean_scanning";
        currentState = ProgressState.SCANING;
    }

    public void onStartScan0CleanActivity(ValueAnimator valueAnimator) {
        final int color = (Integer) valueAnimator.getAnimatedValue();
        mDisplayView.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void onStartScan1CleanActivity(ValueAnimator valueAnimator) {
        mProgressBar.setProgress((Integer) valueAnimator.getAnimatedValue());
    }

    @SuppressLint("RestrictedApi")
    private void animate2End(long total) {
        mHadScanCompleted = true;
        mExpandListView.setEnabled(true);
        mKeyButton.setEnabled(true);
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.end();
        }

        mProgressAnimator = ValueAnimator.ofInt(75, 100);
        mProgressAnimator.removeAllUpdateListeners();
        mProgressAnimator.addUpdateListener(this::animate2End2CleanActivity);
        mProgressAnimator.setDuration(600);
        mProgressAnimator.addListener(new AnimatorListenerAdapter() {
            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressTex.setVisibility(View.INVISIBLE);
                warning.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancel takes the same path as a normal end, so the progress views are still
                // hidden.
                onAnimationEnd(animation);
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        mProgressAnimator.start();

        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.end();
        }
        colorAnimator = ValueAnimator.ofInt(Color.parseColor("#ef9b25"), Color.parseColor("#EC4040"));
        colorAnimator.removeAllUpdateListeners();
        colorAnimator.setEvaluator(ArgbEvaluator.getInstance());
        colorAnimator.addUpdateListener(this::animate2End3CleanActivity);
        colorAnimator.setDuration(600);
        colorAnimator.start();
    }

    public void animate2End2CleanActivity(ValueAnimator valueAnimator) {
        int progress = (Integer) valueAnimator.getAnimatedValue();
        mProgressBar.setProgress(progress);
    }

    public void animate2End3CleanActivity(ValueAnimator valueAnimator) {
        final int color = (Integer) valueAnimator.getAnimatedValue();
        mDisplayView.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void startClean() {
        // Saves the size shown before the presenter begins cleaning. It then notifies subscribers
        // and the notification service with "update".
        Preferences.setCleanSize(this,cleanSize);
        this.mPresenter.startCleanDelay(come_from);
        this.currentPage = "clean_cleaning";
        currentState = ProgressState.CLEANING;
        EventBus.getDefault().post(new MessageEvent("update"));
        NotificationUiService.start(CleanActivity.this, "update");
    }

    @Override
    public void onBackPressed() {
        onBack();
    }


}
