/*
 * Shows three dialogs: a rating prompt gated by a stored counter and a disabled flag in
 * RateHelper's preferences, an exit confirmation that finishes HomeActivity after a short delay,
 * and a form that edits the saved recovery email. Each method builds its own dialog and wires
 * listeners that close over its context and views, so calls share nothing except stored
 * preferences.
 */
package com.valrinor.filemanager.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;

import lib.rating.dialog.core.RateHelper;

public class DialogUtils {
    /**
     * Reads the same disabled flag that showDialogRateApp checks, and returns false when none is
     * stored.
     */
    public static boolean hasDisableRate(Context context) {
        RateHelper rate = new RateHelper(context, "");
        SharedPreferences prefs = rate.prefs;
        return prefs.getBoolean("disabled", false);
    }
    /**
     * numOfAccess is a threshold. At zero the dialog shows at once and the counter is left alone;
     * any other value counts this call first.
     */
    public static void showDialogRateApp(Context context, int numOfAccess) {
        if (context == null)
            return;
        final RateHelper rate = new RateHelper(context, "");
        rate.load();
        if (numOfAccess == 0) {
            boolean disableRate = rate.prefs.getBoolean("disabled", false);
            if (!disableRate) {
                rate.load();
                rate.dialog.show();
            }
        } else {
            SharedPreferences.Editor editor = rate.prefs.edit();
            int numOfAccessPref = rate.prefs.getInt("numOfAccess", 0);
            numOfAccessPref = numOfAccessPref + 1;
            editor.putInt("numOfAccess", numOfAccessPref);
            editor.apply();

            // The counter is never reset here, so once it reaches the threshold every later call
            // qualifies. With a threshold of 3, calls one and two show nothing, and calls three,
            // four and onward show the dialog unless it is disabled.
            if (numOfAccessPref >= numOfAccess) {
                boolean disableRate = rate.prefs.getBoolean("disabled", false);
                if (!disableRate) {
                    rate.load();
                    rate.dialog.show();
                }
            }

        }
    }
    /**
     * The OK handler casts the context to HomeActivity, so any other context throws
     * ClassCastException when OK is tapped.
     */
    public static void showDialogExitApp(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_exit_app);
        int layout = R.layout.dialog_exit_app;
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogExitAppView = inflater.inflate(layout, null, false);
        builder.setView(dialogExitAppView);
        FrameLayout adsContainer = dialogExitAppView.findViewById(R.id.ll_ads_container_exit);
        TextView btnOk = dialogExitAppView.findViewById(R.id.btn_ok);
        TextView btnNo = dialogExitAppView.findViewById(R.id.btn_no);
        AlertDialog dialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Handler built with no arguments binds to the current thread's looper, here the
                // UI thread running onClick, so finish runs there 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeActivity) context).finish();
                    }
                }, 300);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (dialog.isShowing()) {
            return;
        }
        // With both cancel paths off, back presses and outside taps leave the dialog open, so only
        // the two buttons act.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    public static void showDialogRecoverEmail(final Context context) {
        final Dialog dialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_recover_email, null);
        // requestFeature has to come before setContentView, because the window rejects feature
        // requests once content is set.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        final Button btnCancelRecover = (Button) dialog.findViewById(R.id.btn_cancel_recover);
        final Button btnCHangeRecover = (Button) dialog.findViewById(R.id.btn_change_recover);
        final EditText etInputEmail = (EditText) dialog.findViewById(R.id.et_content);

        // When nothing is stored, the field starts empty and the cursor sits at position 0.
        final String emailDefault = CommonUtils.AppUtils.get(context, "EMAIL_RESTORE", "");
        etInputEmail.setText(emailDefault);
        etInputEmail.setSelection(emailDefault.length());

        btnCancelRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etInputEmail.setText(emailDefault);
                dialog.dismiss();
            }
        });

        btnCHangeRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input of only spaces counts as empty. Both failed checks
                // below return without dismissing, so the user can correct the text in place.
                final String email = etInputEmail.getText().toString().trim();
                if (email.isEmpty()) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.msg_enter_email));
                    return;
                }

                if (!CommonUtils.AppUtils.isEmail(email)) {
                    CommonUtils.AppUtils.toast(context, context.getString(R.string.msg_email_incorrect_format));
                    return;
                }
                CommonUtils.AppUtils.put(context, "EMAIL_RESTORE", email);
                dialog.dismiss();
            }
        });


        dialog.show();
    }
}
