/*
 * One step of the permission chain that handles the overlay permission. doAction passes on at once
 * if the overlay is already allowed. Otherwise it resets mAdvanced, registers for results and
 * requests the permission through SystemUtils.requestFloatPermission, showing a GuideView with
 * code 1001 only when that call returns true. The chain advances either in onRestart once the
 * overlay is on, or one second after a code 1001 result if both overlay and accessibility are on.
 */
package com.pririvo.cleaner;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.steps.Step;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.cleaner.view.GuideView;
import com.pririvo.locker.PermissionActivityBackEvent;
import com.valrinor.filemanager.R;

import org.greenrobot.eventbus.EventBus;

public class StepCheckOverlayPermission extends Step implements PermissionBaseActivity.IPActivityListener {
    public static final String TAG = "StepCheckOverlayPermission";
    public PermissionBaseActivity mActivity;
    /**
     * Created only when requestFloatPermission returned true; dismissed in onActivityResult once
     * the overlay is granted.
     */
    public GuideView mGuideView;
    /**
     * Guards against a second doNext, since both onRestart and the delayed result check can
     * advance.
     */
    private boolean mAdvanced;


    public StepCheckOverlayPermission(PermissionBaseActivity activity) {
        mActivity = activity;
    }

    private void afterSettings() {
        if (!mAdvanced && SystemUtils.isOverlayOn(mActivity)) {
            mAdvanced = true;
            doNext();
        }
    }

    @Override
    public void doAction() {
        if (SystemUtils.isOverlayOn(mActivity)) {
            doNext();
        } else {
            mAdvanced = false;
            mActivity.addResultListener(this);
            final boolean result = SystemUtils.requestFloatPermission(mActivity);
            if (result) {
                mGuideView = new GuideView(mActivity, 1001);
                mGuideView.showGuideTip();
            }
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            EventBus.getDefault().post(new PermissionActivityBackEvent());
            if (SystemUtils.isOverlayOn(mActivity)) {
                //关闭提示
                CleanToolUtils.updaterPermissionProperty(mActivity);
                mGuideView.dismiss();
                // Waits 1000 ms before checking, and advances only if accessibility is also on, so
                // an overlay grant with accessibility off does not reach the clean step.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mAdvanced && SystemUtils.isAccessibilitySettingsOn(mActivity)) {
                            //延迟1s
                            mAdvanced = true;
                            doNext();
                        }
                        // The success event is sent after the delay whether or not the chain
                        // advanced.
                        sendSuccessOrFailedEvent(mActivity, "overlay", "success");
                    }
                }, 1000L);

            } else {
                // A denial does not advance; onRestart can still move on if the overlay is granted
                // later.
                sendSuccessOrFailedEvent(mActivity, "overlay", "failed");
                Toast.makeText(mActivity, mActivity.getString(R.string.clean_permissioin_failed), Toast.LENGTH_LONG).show();
            }
        }
        // Returns false for every code, including 1001.
        return false;
    }

    @Override
    public void onRestart() {
        afterSettings();
    }


}
