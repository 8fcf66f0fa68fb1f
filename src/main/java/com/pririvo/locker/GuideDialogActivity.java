/*
 * Shows a small, bottom-anchored, non-modal window in which a hand image slides sideways while a
 * switch flips from off to on, repeating every 2.5 seconds. A single-thread scheduler drives the
 * repetition by posting onto a main-thread handler, and that handler also closes the window after
 * 8 seconds. Tapping the close area or receiving a PermissionActivityBackEvent through EventBus
 * closes it sooner. onDestroy undoes what onCreate started: the EventBus registration, the
 * scheduler, the running animation and the pending dismiss.
 */
package com.pririvo.locker;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.TextUtilsCompat;

import com.common.lib.tools.AppUtil;
import com.common.lib.tools.ToolUtils;
import com.valrinor.filemanager.R;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GuideDialogActivity extends AppCompatActivity {

    public ImageView handImage;
    public TextView messageText;
    public SwitchCompat switchCompat;
    public TextView appNameText;
    public RelativeLayout mCloseLayout;
    public String from;

    public TranslateAnimation animation;
    public ScheduledExecutorService scheduledExecutorService;

    /**
     * Posted with an 8000 ms delay in onCreate and removed in onDestroy, so it cannot run against
     * a window that has already closed.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Built during construction on the main thread, so it is bound to the main looper and anything
     * it runs may touch views.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two must stay paired, or EventBus
        // keeps a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_dialog);
        switchCompat = (SwitchCompat) findViewById(R.id.switch_locker);
        mCloseLayout = (RelativeLayout) findViewById(R.id.close_layout);
        mCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        from = getIntent().getStringExtra("from");
        initStyle();
        messageText = (TextView) findViewById(R.id.id_dialog_msg);
        String formatText = getResources().getString(R.string.find_app_to_give_permission);
        // String.format throws when the text does not fit one string argument; a null name from
        // getAppName does not throw with %s and is printed as null.
        try {
            String appName = AppLockUtils.getAppName(this);
            formatText = String.format(formatText, appName);
        } catch (Exception e) {
            // keep the unformatted text
        }
        messageText.setText(formatText);
        handImage = (ImageView) findViewById(R.id.id_hand_image);
        appNameText = findViewById(R.id.text_turn_locker);
        // getAppName is called a second time; if it fails, it returns null, and setText(null)
        // shows an empty label.
        String appName = AppLockUtils.getAppName(this);
        appNameText.setText(appName);

        // The slide distance starts as 20 dp; under a right-to-left locale it becomes -20, so the
        // hand moves left instead of right.
        int reLocation = 20;
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
        if (layoutDirection == 1) {  //LAYOUT_DIRECTION_RTL
            reLocation = -reLocation;
        }

        // Moves only along X, from 0 to the converted offset, over 800 ms; fillAfter holds the
        // hand at the end position until the next start puts it back at 0.
        animation = new TranslateAnimation(0, ToolUtils.dp2px(this, reLocation), 0, 0);
        animation.setDuration(800);
        animation.setFillAfter(true);
        // Each play first resets the switch to off and turns it on when the slide ends, so the
        // switch change lines up with the end of the hand's movement.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                switchCompat.setChecked(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switchCompat.setChecked(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // With no initial delay, the first run happens at once, and each later one comes 2500 ms
        // after the previous run ends. Since a run only posts to the handler, plays start at about
        // 0, 2500, 5000 and 7500 ms, about four before the 8000 ms dismiss.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Views may only be touched on the main thread, so the scheduler thread hands the
                // work to the main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A post that arrives after onDestroy finds animation set to null and does
                        // nothing.
                        if (handImage != null && animation != null) {
                            handImage.startAnimation(animation);
                        }
                    }
                });
            }
        }, 0, 2500, TimeUnit.MILLISECONDS);

        handler.postDelayed(dismissRunnable, 8000);

        sendShowEvent();
    }

    private void sendShowEvent() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (scheduledExecutorService != null) {
            // shutdown stops further scheduled runs but does not remove a post already queued on
            // the handler; the null check in the posted task covers that case.
            scheduledExecutorService.shutdown();
        }
        if (handImage != null) {
            handImage.clearAnimation();
            animation = null;
        }

        if (handler != null) {
            // Drops the pending 8000 ms finish when the window closes earlier.
            handler.removeCallbacks(dismissRunnable);
        }
    }


    /**
     * Gives the activity window a dialog shape: bottom gravity, a width equal to AppUtil's screen
     * width minus ToolUtils' conversion of 18 dp, and a height that wraps its content.
     */
    private void initStyle() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        /*
         * 设置dialog的重力感应
         */
        params.gravity = Gravity.BOTTOM;

        params.width = AppUtil.getPhoneScreenWidth(this) - ToolUtils.dp2px(this, 18);

        // setLayout applies the width and wrap-content height; setAttributes then writes the
        // params back, including the bottom gravity.
        getWindow().setLayout(params.width, WindowManager.LayoutParams.WRAP_CONTENT);

        getWindow().setAttributes(params);

        // Touches outside the dialog reach the window behind
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Uses EventBus's default posting thread mode, so finish runs on whichever thread posts the
     * event.
     */
    @Subscribe
    public void onEvent(PermissionActivityBackEvent event) {
        Log.d("xzq", "PermissionActivityBackEvent: ");
        finish();
    }
}
