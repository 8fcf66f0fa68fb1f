/*
 * First step of the chain. If isAllPermissionGranted is true it passes on; otherwise it shows
 * PermissionGuideDialog, logs a page-view event and starts PermissionCheckHandler polling. Tapping
 * the action button advances to the accessibility step. Dismissing the dialog stops polling and,
 * if permissions are still missing and needPerformClean is set, posts CleanInAppEvent(false). As a
 * result listener, it closes the dialog 500 ms after a result when both permissions are on;
 * otherwise it refreshes the dots and restarts polling.
 */
package com.pririvo.cleaner;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.pririvo.app.event.CleanInAppEvent;
import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.steps.Step;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.constant.TrackEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * if user do not set special permission to our applicaton,guide user to set it.
 * this class will show a dialog for guide user grant the permissions.
 */
public class StepCheckPermissionDialog extends Step implements PermissionBaseActivity.IPActivityListener {
    public PermissionBaseActivity mActivity;
    public PermissionGuideDialog permissionGuideDialog;
    /**
     * Only decides whether a dismiss with permissions still missing posts CleanInAppEvent(false);
     * CleanerManager passes true.
     */
    public boolean needPerformClean;
    /**
     * Created lazily in updatePermissionState, which doAction calls before the user can dismiss
     * the dialog, so the dismiss listener finds it set.
     */
    public PermissionCheckHandler checkHandler;

    public StepCheckPermissionDialog(PermissionBaseActivity activity, boolean needPerform) {
        mActivity = activity;
        needPerformClean = needPerform;
    }

    private void sendPermissionShowEvent() {
        String from = CleanerManager.getInstance().getComeFrom();
        int taskType = CleanerManager.getInstance().getTaskType();
        String event = null;
        // Event names by task type: 3 boost, 2 saver, 4 cooler; any other type passes a null event
        // to TrackEvent.
        if (taskType == 3) {
            event = "boost_permission_pv";
        } else if (taskType == 2) {
            event = "saver_permission_pv";
        } else if (taskType == 4) {
            event = "cooler_permission_pv";
        }
        TrackEvent.sendPermissionEvent(mActivity, from, event);
    }

    private void updatePermissionState() {
        if (checkHandler == null) {
            checkHandler = new PermissionCheckHandler(mActivity);
        }
        // Both codes are cleared first, so calling this again from onActivityResult never leaves
        // two polling loops running.
        checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_ACCES);
        checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_OVELAY);
        // Accessibility is polled first and the overlay only once accessibility is on; e.g. with
        // both missing, only accessibility is polled, and the handler does not switch to the
        // overlay afterwards.
        if (!SystemUtils.isAccessibilitySettingsOn(mActivity)) {
            checkHandler.sendEmptyMessageDelayed(PermissionCheckHandler.CHECK_PERMISSION_ACCES, 200);
        } else {
            if (!SystemUtils.isOverlayOn(mActivity)) {
                checkHandler.sendEmptyMessageDelayed(PermissionCheckHandler.CHECK_PERMISSION_OVELAY, 200);
            }
        }

    }


    public void dismissDialog() {
        // Does nothing when no dialog was created or it is already closed.
        if (permissionGuideDialog != null && permissionGuideDialog.isShowing()) {
            permissionGuideDialog.dismiss();
        }
    }

    @Override
    public void doAction() {
        // Registers before branching, so results reach this step in both cases.
        mActivity.addResultListener(this);
        if (SystemUtils.isAllPermissionGranted(mActivity)) {
            doNext();
        } else {
            permissionGuideDialog = new PermissionGuideDialog(mActivity);
            permissionGuideDialog.show();
            sendPermissionShowEvent();
            permissionGuideDialog.setCallBack(new PermissionGuideDialog.PermissionDialogCallBack() {
                @Override
                public void optimizePermission() {
                    // Advances without checking permissions; the next steps do their own checks.
                    doNext();
                }
            });
            permissionGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_ACCES);
                    checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_OVELAY);
                    // This also runs when dismissDialog closes the dialog from onActivityResult,
                    // e.g. a 1001 result with accessibility still off posts
                    // CleanInAppEvent(false).
                    if (!SystemUtils.isAllPermissionGranted(mActivity)) {
                        if (needPerformClean) {
                            EventBus.getDefault().post(new CleanInAppEvent(false));
                        }
                    }
                }
            });
            updatePermissionState();
        }
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both permissions on: the dialog closes after 500 ms, and its dismiss listener then stops
        // polling.
        if (SystemUtils.isOverlayOn(mActivity) && SystemUtils.isAccessibilitySettingsOn(mActivity)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 500);

        } else {
            updatePermissionState();
            if (permissionGuideDialog != null) {
                permissionGuideDialog.updateState();
            }
            // After the accessibility screen (1002) the dialog closes only if the overlay is
            // already on; after the overlay request (1001) it always closes; for other codes it
            // stays open.
            if (requestCode == 1002) {
                if (SystemUtils.isOverlayOn(mActivity)) {
                    dismissDialog();
                }
            } else if (requestCode == 1001) {
                dismissDialog();
            }
        }
        // Returns false for every code.
        return false;

    }

    /**
     * Does nothing on restart; this step reacts only through polling, the dialog and activity
     * results.
     */
    @Override
    public void onRestart() {

    }
}
