/*
 * Bottom-anchored dialog that lists the overlay and accessibility permissions, with a granted or
 * not-granted dot for each. onCreate applies the window style, sets the layout and records in
 * Preferences that the guide has been shown, then wires the buttons. The action button hands off
 * to a PermissionDialogCallBack, while skip and close only dismiss. updateState re-reads both
 * permissions and can be called again from outside to refresh the dots after the user comes back
 * from settings.
 */
package com.pririvo.cleaner;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.mvp.ui.dialog.BaseDialog;
import com.valrinor.filemanager.R;

/**
 * Dialog shown when the user has not granted the permissions yet.
 * we ask user to set some permission for better function.
 */
public class PermissionGuideDialog extends BaseDialog {
    /**
     * Views are looked up in initView during onCreate, so updateState may only be called after the
     * dialog has been created.
     */
    public TextView actionBtn;
    public Context mContext;
    public ImageView mAccessImg;
    public ImageView mFloatingImg;
    public ImageView mCloseImg;
    /**
     * Read at click time, so a callback set after show() still takes effect; while it is null the
     * action button does nothing.
     */
    public PermissionDialogCallBack callBack;
    public TextView mSkipTv;
    public TextView mTitleTv;
    public TextView desTv;


    public PermissionGuideDialog(Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        actionBtn = (TextView) findViewById(R.id.tv_start_applock_action);
        mSkipTv = (TextView) findViewById(R.id.tv_skip);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.optimizePermission();
                }
            }
        });

        mSkipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip and close both just dismiss, so whatever OnDismissListener the owner set
                // decides what follows.
                dismiss();
            }
        });
        mFloatingImg = (ImageView) findViewById(R.id.floating_state_img);
        mAccessImg = (ImageView) findViewById(R.id.access_state_img);
        mCloseImg = (ImageView) findViewById(R.id.permission_close_img);
        desTv = (TextView) findViewById(R.id.guide_des_tv);
        mTitleTv = (TextView) findViewById(R.id.guide_function_tv);
        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateState();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStyle();
        setContentView(R.layout.dialog_permission_guide);
        // The flag is written only the first time the guide is created; isFirst has no other use.
        boolean isFirst = !Preferences.hasShowPermissionGuide(mContext);
        if (isFirst) {
            Preferences.setHasShowPermissionGuide(mContext);
        }
        initView();
    }

    private void initStyle() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Anchors the dialog to the bottom of the screen; setLayout makes it match the parent's
        // width and wrap its content's height.
        params.gravity = Gravity.BOTTOM;
        params.width = CleanToolUtils.getPhoneScreenWidth(mContext);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(params);

    }


    public void setCallBack(PermissionDialogCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Each dot is set on its own, so one can show granted while the other does not.
     */
    public void updateState() {
        if (SystemUtils.isOverlayOn(mContext)) {
            mFloatingImg.setImageResource(R.drawable.dot_permission_granted);
        } else {
            mFloatingImg.setImageResource(R.drawable.dot_permission_not_granted);
        }

        if (SystemUtils.isAccessibilitySettingsOn(mContext)) {
            mAccessImg.setImageResource(R.drawable.dot_permission_granted);
        } else {
            mAccessImg.setImageResource(R.drawable.dot_permission_not_granted);
        }
    }

    /**
     * Implemented by StepCheckPermissionDialog to move the step chain on when the action button is
     * tapped.
     */
    public interface PermissionDialogCallBack{
        void optimizePermission();
    }
}
