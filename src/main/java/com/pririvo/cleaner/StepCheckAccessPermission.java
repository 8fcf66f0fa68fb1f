/*
 * One step of the permission chain that handles the accessibility permission. If it is already on,
 * control passes straight to the next step. Otherwise the step registers as a result listener,
 * opens the system accessibility settings with request code 1002 and no transition animation, and
 * shows a GuideView tip. Two paths can advance it later: onRestart, through afterSetting, and
 * onActivityResult for code 1002. mAdvanced ensures only one of them calls doNext for each
 * doAction.
 */
package com.pririvo.cleaner;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.steps.Step;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.cleaner.view.GuideView;
import com.pririvo.locker.PermissionActivityBackEvent;
import com.valrinor.filemanager.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens the system accessibility settings to guide the user to grant the accessibility permission.
 */

public class StepCheckAccessPermission extends Step implements PermissionBaseActivity.IPActivityListener {


    public static final String TAG = "StepCheckAccessPermission";
    public PermissionBaseActivity mActivity;
    /**
     * Reset to false in doAction and set just before doNext, so whichever of onRestart or
     * onActivityResult runs second does not advance again.
     */
    private boolean mAdvanced;

    public StepCheckAccessPermission(PermissionBaseActivity activity) {
        mActivity = activity;
    }


    /**
     * On return to the activity, moves on only if accessibility is now granted and the chain has
     * not moved on yet. Otherwise it waits for onActivityResult.
     */
    private void afterSetting() {
        if (!mAdvanced && SystemUtils.isAccessibilitySettingsOn(mActivity)) {
            mAdvanced = true;
            Log.i(TAG, "we grant to accessbility check next");
            doNext();
        }
    }

    @Override
    public void doAction() {
        //Determine whether to grant permissioin
        if (SystemUtils.isAccessibilitySettingsOn(mActivity)) {
            doNext();
        } else {
            Log.i(TAG, "we have not permission yet,guide user to grant it.");
            mAdvanced = false;
            mActivity.addResultListener(this);
            final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            int version = Build.VERSION.SDK_INT;
            // Request code 1002 is what onActivityResult here and in StepCheckPermissionDialog
            // test for; makeCustomAnimation(0, 0) opens settings with no enter or exit animation.
            mActivity.startActivityForResult(intent, 1002, ActivityOptions.makeCustomAnimation(mActivity, 0, 0).toBundle());
            new GuideView(mActivity, 1002).showGuideTip();
        }

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other codes are left for the other listeners.
        if (requestCode != 1002) {
            return false;
        }
        //无论是否成功，结束查办
        EventBus.getDefault().post(new PermissionActivityBackEvent());
        if (SystemUtils.isAccessibilitySettingsOn(mActivity)) {
            CleanToolUtils.updaterPermissionProperty(mActivity);
            if (!mAdvanced) {
                mAdvanced = true;
                doNext();
            }
            // The success event is sent even when this call did not advance the chain.
            sendSuccessOrFailedEvent(mActivity, "abillity", "success");
        } else {
            sendSuccessOrFailedEvent(mActivity, "abillity", "failed");
            Toast.makeText(mActivity, mActivity.getString(R.string.clean_permissioin_failed), Toast.LENGTH_LONG).show();
            // A denial still advances when the overlay is off too, e.g. both missing moves on to
            // the overlay step; with the overlay on and accessibility denied, the chain stops
            // here.
            if (!mAdvanced && !SystemUtils.isOverlayOn(mActivity)) {
                mAdvanced = true;
                doNext();
            }
        }
        // true marks code 1002 as handled by this listener.
        return true;
    }

    @Override
    public void onRestart() {
        // On return from settings, advances only if accessibility is now on and the chain has not
        // yet moved on.
        afterSetting();
    }


}
