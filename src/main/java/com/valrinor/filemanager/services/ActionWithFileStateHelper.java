/*
 * Shows, updates and closes a progress dialog on an activity in response to the broadcasts sent by
 * ActionWithFileState. register must run before broadcasts can arrive, and unregister pairs with
 * it; onReceive sends start to createDialog, update to updateDialog and finish to dismissDialog.
 * The dialog, title and content fields carry state between those steps: createDialog fills title
 * and content, and every update rebuilds the dialog text from content.
 */
package com.valrinor.filemanager.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;


import com.valrinor.filemanager.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ActionWithFileStateHelper extends BroadcastReceiver {
    public Activity activity;
    public MaterialDialog dialog;
    /**
     * Kept after the dialog is built because updateDialog puts content before each update's text;
     * both texts go back to empty only when dismissDialog closes a dialog that is showing.
     */
    public String title = "";
    public String content = "";

    public ActionWithFileStateHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ActionWithFileState.ACTION_START.equals(action)) {
            // A missing TYPE extra gives -1, which matches no case in createDialog.
            int type = intent.getIntExtra(ActionWithFileState.TYPE, -1);
            createDialog(type);
        } else if (ActionWithFileState.ACTION_FINISH.equals(action)) {
            dismissDialog();
        } else if (ActionWithFileState.ACTION_UPDATE.equals(action)) {
            long progress = intent.getLongExtra(ActionWithFileState.PROGRESS, 0);
            String currentData = intent.getStringExtra(ActionWithFileState.CURRENT_DATA);
            updateDialog(progress, currentData);
        }
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionWithFileState.ACTION_START);
        filter.addAction(ActionWithFileState.ACTION_UPDATE);
        filter.addAction(ActionWithFileState.ACTION_FINISH);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregister() {
        // The dialog is closed first so it does not outlive the activity; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        dismissDialog();
        activity.unregisterReceiver(this);
    }

    private void createDialog(int type) {
        // A new start replaces any dialog still showing instead of stacking a second one.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // Types with no case, such as replace or -1, leave title and content as they were: empty
        // after a normal finish, or the earlier operation's text if its dialog was never closed
        // through dismissDialog.
        switch (type) {
            case ActionWithFileState.TYPE_COPY:
                title = activity.getString(R.string.lbl_copy);
                content = activity.getString(R.string.txt_copying);
                break;
            case ActionWithFileState.TYPE_MOVE:
                title = activity.getString(R.string.lbl_move);
                content = activity.getString(R.string.message_moving);
                break;
            case ActionWithFileState.TYPE_DELETE:
                title = activity.getString(R.string.popup_delete);
                content = activity.getString(R.string.message_file_deleting);
                break;
            case ActionWithFileState.TYPE_EXTRACT:
                title = activity.getString(R.string.btn_extract_file);
                content = activity.getString(R.string.msg_etracting);
                break;
            case ActionWithFileState.TYPE_ZIP:
                title = activity.getString(R.string.lbl_compress);
                content = activity.getString(R.string.lbl_compressing);
                break;
            case ActionWithFileState.TYPE_RESTORE:
                title = activity.getString(R.string.lbl_restore);
                content = activity.getString(R.string.txt_restoring);
                break;
        }

        // A dialog cannot be shown on a finishing activity, so none is built; later updates are
        // then ignored because dialog is null or not showing.
        if (!activity.isFinishing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(title);
            builder.content(content);
            // Determinate progress bar with a maximum of 100
            builder.progress(false, 100, true);

            builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {

                }
            });
            builder.positiveText(R.string.button_background);
            dialog = builder.show();
        }
    }

    public void updateDialog(long progress, String currentData) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setProgress((int) progress);
            // Example: content "X" and currentData "a.txt" show "X:a.txt"; a null currentData
            // shows "X:null".
            dialog.setContent(content + ":" + currentData);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // The field and texts are reset only for a dialog that is showing, so a dialog closed
            // some other way keeps its reference and its old text.
            dialog = null;
            title = "";
            content = "";
        }
    }
}
