/*
 * Shows a full-height, non-focusable overlay window that reports progress while apps are processed
 * one after another. The constructor inflates the layout once and starts a looping Lottie
 * animation. show(true) and show(false) add and remove that same view through the WindowManager,
 * and mShowing makes repeated calls do nothing. The expected order is onStart with the total, then
 * onTaskStart once per app, then onStop. Each of these posts its text changes to the views instead
 * of setting them directly. The back button only calls CleanerManager.exit; hiding the overlay
 * still goes through show(false).
 */
package com.pririvo.cleaner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.mvp.model.entity.TaskInfo;
import com.valrinor.filemanager.R;

/**
 * cleanner ui, will make this view overlay mode.
 *
 */
public class CleanUI {
    public static final String TAG = "CleanUI";
    /**
     * One-based index of the app being processed: onStart resets it to 0 and each onTaskStart
     * pre-increments it, so after three onTaskStart calls it reads 3.
     */
    public int mCurrent = 0;
    /**
     * Tracks whether mCleanView is currently added to the window manager, so show never adds it
     * twice or removes it when it is not attached.
     */
    public boolean mShowing = false;
    public int mTotal = 0;


    public LottieAnimationView mCleaningLottie;
    public ImageView mCleaningImg;
    public View mCleanView;
    public ImageView mBackImg;
    public TextView mCleanAppTv;
    public TextView mCleanStateTv;
    public TextView mTitleTv;
    /**
     * Holds the application context rather than the passed one, so the overlay keeps no reference
     * to the caller's activity.
     */
    public Context mAppContext;
    public WindowManager.LayoutParams mWLParams;

    public CleanUI(Context context) {
        mAppContext = context.getApplicationContext();
        initView();
    }

    private void initView() {
        mWLParams = new WindowManager.LayoutParams();
        // Before Android O overlays use TYPE_SYSTEM_ALERT; from O on, TYPE_APPLICATION_OVERLAY is
        // the overlay type an app may add.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mWLParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            mWLParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        mWLParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key focus on the windows behind, while NO_LIMITS and IN_SCREEN let
        // the window extend over the whole screen area.
        mWLParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWLParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Width keeps the LayoutParams default, but the height is set explicitly from the screen
        // size helper so the overlay spans top to bottom.
        mWLParams.height = SystemUtils.getScreenSize(mAppContext)[1];
        mWLParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Inflated once with no parent; the same instance is re-added on every show(true), so it
        // must be removed before it can be added again.
        mCleanView = LayoutInflater.from(mAppContext).inflate(R.layout.float_clean_layout, null, false);
        mCleaningLottie = mCleanView.findViewById(R.id.lottie_animation_scan);
        // The animation starts here at construction, not in show, and loops without end.
        mCleaningLottie.setRepeatCount(ValueAnimator.INFINITE);
        // The Lottie JSON loads its images from this assets subfolder, so both names must match
        // files under assets.
        mCleaningLottie.setImageAssetsFolder("clean_killprogress/");
        mCleaningLottie.setAnimation("clean_kill_app.json");
        mCleaningLottie.playAnimation();
        mCleaningImg = mCleanView.findViewById(R.id.cleaning_img);
        mBackImg = mCleanView.findViewById(R.id.iv_back);
        mCleanAppTv = mCleanView.findViewById(R.id.scaning_app_tv);
        mCleanStateTv = mCleanView.findViewById(R.id.scanning_state_tv);
        mTitleTv = mCleanView.findViewById(R.id.tv_title);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does not remove the overlay; it only starts the accessibility service with
                // action "3".
                CleanerManager.exit(mAppContext);
            }
        });
    }

    /**
     * The title is replaced only when CleanerManager holds a non-empty task name; otherwise the
     * layout's text or the previous title stays.
     */
    private void updateTitle() {
        final String title = CleanerManager.getInstance().getTaskName();
        if (!TextUtils.isEmpty(title)) {
            mTitleTv.post(new Runnable() {
                @Override
                public void run() {
                    mTitleTv.setText(title);
                }
            });
        }
    }

    /**
     * Must run before the first onTaskStart so counting starts from zero; total is not checked.
     */
    public void onStart(int total) {
        mTotal = total;
        mCurrent = 0;
    }

    public void onStop() {
        // Shows the final count, e.g. stopping after 2 of 5 apps fills the state string with 2 and
        // 5.
        final String outString = mAppContext.getString(R.string.clean_hibernating_state, mCurrent, mTotal);
        mCleanStateTv.post(new Runnable() {
            @Override
            public void run() {
                mCleanStateTv.setText(outString);
            }
        });
    }

    public void onTaskStart(final TaskInfo taskInfo) {
        // The increment and the string are computed on the caller's thread before posting, so the
        // first task shows 1 of total and later increments do not change what this Runnable shows.
        final String state = mAppContext.getString(R.string.clean_hibernating_state, ++mCurrent, mTotal);
        mCleaningImg.post(new Runnable() {
            @Override
            public void run() {
                mCleaningImg.setImageDrawable(taskInfo.getIcon());
                // clean_hibernating_app is used as a format string that receives the app name.
                mCleanAppTv.setText(String.format(mAppContext.getString(R.string.clean_hibernating_app), taskInfo.getName()));
                mCleanStateTv.setText(state);
            }
        });
    }


    /**
     * Any exception from addView or removeView is printed and swallowed; because mShowing is
     * assigned after the call, it only flips when the add or remove succeeded.
     */
    public void show(boolean show) {
        try {
            if (mShowing != show) {
                WindowManager mManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
                if (show) {
                    // The title is refreshed before the view is attached, so the posted text is
                    // applied once it shows.
                    updateTitle();
                    mManager.addView(mCleanView, mWLParams);
                } else {
                    mManager.removeView(mCleanView);
                }
                mShowing = show;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
