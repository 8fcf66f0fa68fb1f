/*
 * A confirmation dialog with two text buttons and a message line. The constructor only stores the
 * context, message and confirm label. The views are inflated and wired in onCreate, so the
 * TextView fields stay null until the dialog is first created. Cancel only closes the dialog.
 * Confirm closes it and then runs the callback, if one was set through setOnConfimCallBack.
 */
package com.pririvo.mvp.ui.toolkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valrinor.filemanager.R;

public class ConfimDialog extends Dialog {
    public TextView mCancelTv;
    public TextView mConfirmTv;
    public OnConfimCallBack onConfimCallBack;
    public Context mContext;
    public String mTitle;
    public String mConfimAction;
    public TextView mDesTv;

    /**
     * An empty or null title or action keeps the text defined in the layout, because initViews
     * applies only non-empty strings.
     */
    public ConfimDialog(Context context, String title, String mConfimAction) {
        super(context);
        this.mContext = context;
        this.mTitle = title;
        this.mConfimAction = mConfimAction;
    }

    private void initViews(View contentView) {
        mCancelTv = (TextView) contentView.findViewById(R.id.action_cancel_tv);
        mConfirmTv = (TextView) contentView.findViewById(R.id.action_confirm_tv);
        mDesTv = (TextView) contentView.findViewById(R.id.tv_delete_des);
        if (!TextUtils.isEmpty(mConfimAction)) {
            mConfirmTv.setText(mConfimAction);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            // The title is shown in the description view. The dialog has no separate title line.
            mDesTv.setText(mTitle);
        }
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another screen or dialog does not have this one left on top of it.
                dismiss();
                if (null != onConfimCallBack) {
                    onConfimCallBack.onConfim();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taps outside the dialog do not close it. The back key still cancels it, because the
        // dialog stays cancelable.
        setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confim, null);
        initViews(contentView);
        setContentView(contentView);
    }

    public void setOnConfimCallBack(OnConfimCallBack callBack) {
        this.onConfimCallBack = callBack;
    }

    public interface OnConfimCallBack {
        void onConfim();
    }
}
