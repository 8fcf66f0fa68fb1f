/*
 * Turns transfer broadcasts from SendAnyWhereService into UI on the hosting activity. onReceive
 * first maps the action string to a small code, then acts on that code: send_start opens a
 * "generating key" dialog, send_key replaces it with a dialog offering to share or copy the key,
 * send_cancel closes it, receive_success refreshes the listener, and receive_error shows the error
 * text. generateKeyDialog is the only state shared across these calls. register must run before
 * any broadcast can arrive, and it must be paired with one unregister on the same activity.
 */
package com.valrinor.filemanager.sendanywhere;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.base.v2.BaseFileFragmentActionListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.transfer.BaseTask;

public class SendAnyWhereHelper extends BroadcastReceiver {

    /**
     * Told to reload its data when a receive finishes.
     */
    public BaseFileFragmentActionListener actionListener;
    /**
     * The dialog opened by send_start; a later send_key or send_cancel dismisses it and sets it
     * back to null.
     */
    public AlertDialog generateKeyDialog;
    /**
     * Serves as the context for every dialog, the share chooser, the clipboard and the receiver
     * registration.
     */
    public Activity activity;

    /**
     * Sets BaseTask.apiKey from the config, the same assignment the service makes in onCreate.
     */
    public SendAnyWhereHelper(Activity activity, BaseFileFragmentActionListener actionListener) {
        this.activity = activity;
        this.actionListener = actionListener;
        BaseTask.apiKey = SendAnyWhereConfig.KEY;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action carries nothing to act on, so it is ignored.
        if (intent == null || intent.getAction() == null)
            return;

        // -1 is kept for any action not listed below, and the second switch has no branch for it,
        // so such intents do nothing.
        int what = -1;
        switch (intent.getAction()) {
            case "receive_error": {
                what = 1;
                break;
            }
            case "receive_success": {
                what = 0;
                break;
            }
            case "send_start": {
                what = 3;
                break;
            }
            case "send_key": {
                what = 2;
                break;
            }
            case "send_cancel": {
                what = 4;
                break;
            }
        }

        switch (what) {
            case 0: {
                actionListener.refreshData();
                break;
            }
            case 1: {
                // The text comes from the "message" extra that the service's fail() attaches, and
                // the dialog can only be closed with its button.
                new AlertDialog.Builder(activity)
                        .setMessage(intent.getStringExtra("message"))
                        .setCancelable(false)
                        .setNegativeButton(R.string.ok, null)
                        .show();
                break;
            }
            case 2: {
                // A key means generation is over, so the progress dialog from send_start is closed
                // first.
                if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                    generateKeyDialog.dismiss();
                    generateKeyDialog = null;
                }

                final String key = intent.getStringExtra("send_key");

                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                // The dialog text and the shared text both append the key to the same string
                // resource, so a key of 123 reads as that prompt followed directly by 123.
                builder.content(activity.getString(R.string.message_sendanywhere_key) + key);
                builder.cancelable(false);
                builder.positiveText(R.string.button_share_key);
                builder.neutralText(R.string.button_copy_key);
                builder.negativeText(activity.getText(R.string.cancel));
                // Share the key as plain text
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");

                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.message_sendanywhere_key) + key);
                        activity.startActivity(Intent.createChooser(
                                shareIntent,
                                activity.getResources().getString(R.string.button_share_key)));
                    }
                });
                // Copy the key to the clipboard
                builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        CommonUtils.AppUtils.copyToClipboard(activity, key);
                        CommonUtils.AppUtils.toast(activity, activity.getString(R.string.msg_clipboard));
                    }
                });
                MaterialDialog dialog = builder.build();
                // Sizes the window to its content before it is shown.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();

                break;
            }
            case 3: {
                // A repeated send_start closes the earlier dialog before the field is overwritten,
                // so no dialog is left on screen without a reference.
                if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                    generateKeyDialog.dismiss();
                }
                generateKeyDialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.message_generating_key)
                        .setPositiveButton(R.string.button_background, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only hides the dialog; the transfer keeps running in the
                                // service.
                                generateKeyDialog.dismiss();
                            }
                        })
                        .create();
                generateKeyDialog.show();
                break;
            }
            case 4: {
                // The service's cancelSendTask sends this action, so a cancelled send closes the
                // progress dialog.
                if (generateKeyDialog != null && generateKeyDialog.isShowing()) {
                    generateKeyDialog.dismiss();
                    generateKeyDialog = null;
                }

                break;
            }
        }
    }

    /**
     * Lists each action that onReceive handles; an action missing here would never reach it.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_success");
        filter.addAction("send_key");
        filter.addAction("send_start");
        filter.addAction("send_cancel");
        filter.addAction("receive_error");

        activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregister() {
        // Must follow a matching register on the same activity, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        activity.unregisterReceiver(this);
    }
}
