package com.valrinor.filemanager.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.valrinor.filemanager.R;

import d.a.a.b_2;
import d.a.a.f_2;
import d.a.a.h_2;

/**
 * Shows one progress dialog per activity, driven by ActionWithFileState broadcasts. Pair register
 * with unregister over the activity lifecycle.
 */
public class ActionWithFileStateHelper extends BroadcastReceiver {
    public Activity activity;
    public h_2 dialog;
    public String title = "";
    public String content = "";

    public ActionWithFileStateHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ActionWithFileState.ACTION_START.equals(action)) {
            // A missing type yields -1. No case matches it, so the dialog reuses whatever title
            // and content were last set.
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
        // Not exported, so only broadcasts from this app reach the dialog.
        ContextCompat.registerReceiver(activity, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister() {
        // Dismissed first so no dialog is left on the activity's window once updates stop
        // arriving.
        dismissDialog();
        activity.unregisterReceiver(this);
    }

    private void createDialog(int type) {
        // A new start replaces any dialog still showing. Only one exists at a time.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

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

        // No dialog is built for a finishing activity. Updates are then ignored because nothing is
        // showing.
        if (!activity.isFinishing()) {
            h_2.a_2 builder = new h_2.a_2(activity);
            builder.b_4 = title;
            builder.a(content);
            builder.j0 = true;
            // Determinate progress bar with a maximum of 100
            if (builder.s != null) {
                throw new IllegalStateException("You cannot set progress() when you're using a custom view.");
            }
            builder.B0 = false;
            builder.i0 = false;
            builder.k0 = -1;
            builder.l0 = 100;

            builder.C = new h_2.j_2() {
                @Override
                public void onClick(h_2 dialog, b_2 which) {

                }
            };
            builder.b(R.string.button_background);
            dialog = builder.a();
        }
    }

    public void updateDialog(long progress, String currentData) {
        if (dialog != null && dialog.isShowing()) {
            // Expected range is 0..100. For example, progress 45 puts the bar at 45 of 100. Values
            // beyond int range wrap.
            int value = (int) progress;
            if (dialog.c.k0 <= -2) {
                Log.w("MaterialDialog", "Calling setProgress(int) on an indeterminate progress dialog has no effect!");
            } else {
                dialog.l.setProgress(value);
                dialog.d_4.post(new f_2(dialog));
            }
            // The message is rebuilt on each update as content, a colon, then the current item,
            // e.g. "<content>:a.txt". A null currentData appears as "null".
            dialog.a(content + ":" + currentData);
        }
    }

    public void dismissDialog() {
        // Fields are reset only when a showing dialog is dismissed. Otherwise title, content and
        // the reference are kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            title = "";
            content = "";
        }
    }
}
