/*
 * Opens GuideDialogActivity in a new task one second after showGuideTip is called, unless the
 * setting it guides toward is already on. Show type 1001 skips the launch when the overlay is on,
 * and 1002 skips it when accessibility is on. Any other type, such as 1003 from the usage step,
 * always launches.
 */
package com.pririvo.cleaner.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.locker.GuideDialogActivity;

public class GuideView {
    public int showType;
    public Activity mActivity;
    public Toast toast;
    public RelativeLayout mCloseLayout;
    public TextView messageText;
    public TextView appNameText;
    public SwitchCompat switchCompat;
    public ImageView handImage;
    public TranslateAnimation animation;

    public Handler handler = new Handler();

    public GuideView(Activity context, int showType) {
        mActivity = context;
        this.showType = showType;
    }


    /**
     * Cancels and clears the toast only if one has been assigned; otherwise it does nothing.
     */
    public void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * The checks use the context argument, but the intent is built and started from mActivity.
     * NEW_TASK lets the dialog open while the settings screen is on top.
     */
    public void goGuideActivity(Activity context) {
        final Intent intent = new Intent(mActivity, GuideDialogActivity.class);
        if (showType == 1001) {
            if (SystemUtils.isOverlayOn(context)) {
                return;
            }
        } else if (showType == 1002) {
            if (SystemUtils.isAccessibilitySettingsOn(context)) {
                return;
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    public void showGuideTip() {
        // A new Handler is bound to the calling thread's Looper, so this must be called on a
        // thread with one, such as the main thread. The check in goGuideActivity runs after the
        // delay, so a setting enabled within that second suppresses the guide.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goGuideActivity(mActivity);
            }
        }, 1000);
    }

}
