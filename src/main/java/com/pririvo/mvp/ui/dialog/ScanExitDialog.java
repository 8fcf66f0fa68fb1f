/*
 * Confirmation dialog shown on leaving a scan or clean, whose texts come from two inputs: exitType
 * picks the feature name and its action text, and the style picks what each button says. onCreate
 * sets the layout, then initView binds the views and logs a show event, then initData fills in the
 * texts; initView must come first because initData writes to the views it finds. Button clicks and
 * cancels go to the optional listeners and are logged with the function tag, and nothing is logged
 * when function is empty.
 */
package com.pririvo.mvp.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pririvo.constant.TrackEvent;
import com.valrinor.filemanager.R;

public class ScanExitDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    public static final int EXIT_TYPE_BOOST = 1;
    public static final int EXIT_TYPE_CLEAN = 0;
    public static final int EXIT_TYPE_BATTERY_SAVER = 2;
    public static final int EXIT_TYPE_SECURITY = 3;
    public static final int EXIT_TYPE_CPU_COOLER = 4;

    /**
     * One of the EXIT_TYPE constants; any other value falls back to the boost label paired with
     * the clean action text.
     */
    public int exitType = EXIT_TYPE_CLEAN;
    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
    public int currentStyle = STYLE_ONE;
    public TextView mPostiveTv, mNegativeTv;
    public TextView mDesTv;
    public String functionText;
    public String actionText;
    public String function;
    /**
     * Application context, used only for strings and event tracking.
     */
    public Context mContext;
    public OnActionListener mActionListener;
    public OnBackCancelListener mCancleListener;
    //是否正在清理
    public boolean isCleaning;

    public void setActionListener(OnActionListener actionListener) {
        mActionListener = actionListener;
    }

    public void setCancleListener(OnBackCancelListener backCancelListener) {
        mCancleListener = backCancelListener;
    }

    public interface OnBackCancelListener {
        void onCancle();
    }

    public ScanExitDialog(Context context, String function, boolean isCleaning, int style, int exitType) {
        super(context);
        mContext = context.getApplicationContext();
        currentStyle = style;
        this.exitType = exitType;
        this.isCleaning = isCleaning;
        this.function = function;
        // The dialog is its own cancel listener, so any cancel reaches onCancel below.
        setOnCancelListener(this);
    }

    private void initView() {
        mPostiveTv = (TextView) findViewById(R.id.tv_dialog_right_actioin);
        mNegativeTv = (TextView) findViewById(R.id.tv_dialog_left_actioin);
        mDesTv = (TextView) findViewById(R.id.tv_dialog_exit_des);
        mPostiveTv.setOnClickListener(this);
        mNegativeTv.setOnClickListener(this);
        sendPvEvent();
    }

    private void initData() {
        String negativeStr;
        String postiveStr;
        if (exitType == EXIT_TYPE_CLEAN) {
            functionText = mContext.getString(R.string.clean);
            actionText = mContext.getString(R.string.dialog_exit_clean_action);
        } else if (exitType == EXIT_TYPE_BOOST) {
            functionText = mContext.getString(R.string.boost);
            actionText = mContext.getString(R.string.dialog_exit_boost_action);
        } else if (exitType == EXIT_TYPE_BATTERY_SAVER) {
            functionText = mContext.getString(R.string.home_battery_saver);
            actionText = mContext.getString(R.string.dialog_exit_battery_saver_action);
        } else if (exitType == EXIT_TYPE_SECURITY) {
            functionText = mContext.getString(R.string.security);
            actionText = mContext.getString(R.string.dialog_exit_virus_action);
        } else if (exitType == EXIT_TYPE_CPU_COOLER) {
            functionText = mContext.getString(R.string.cpu_cooler);
            actionText = mContext.getString(R.string.dialog_exit_cpu_action);
        } else {
            functionText = mContext.getString(R.string.boost);
            actionText = mContext.getString(R.string.dialog_exit_clean_action);
        }
        // STYLE_ONE shows cancel on the left and the force-stop text on the right; any other style
        // shows force-stop on the left and the feature's action text on the right.
        if (currentStyle == STYLE_ONE) {
            negativeStr = mContext.getString(R.string.cancel);
            postiveStr = mContext.getString(R.string.permission_forcee_stop);
        } else {
            negativeStr = mContext.getString(R.string.permission_forcee_stop);
            postiveStr = actionText;
        }
        mPostiveTv.setText(postiveStr);
        mNegativeTv.setText(negativeStr);
        String exitDes;
        String exitDesFormat = mContext.getString(R.string.exit_cleaning_des);
        // The cleaning message, formatted with the feature name, is used for STYLE_TWO or while
        // cleaning; STYLE_ONE with isCleaning false gets the fixed scanning message instead.
        if (currentStyle == STYLE_TWO || isCleaning) {
            exitDes = String.format(exitDesFormat, functionText);
        } else {
            exitDes = mContext.getString(R.string.exit_scanning_des);
        }
        mDesTv.setText(exitDes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scaning_exit);
        initView();
        initData();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d("xzq", "onExitDialogCancel: ");
        if (mCancleListener != null) {
            mCancleListener.onCancle();
        }
        if (!TextUtils.isEmpty(function)) {
            if (currentStyle == STYLE_ONE) {
                TrackEvent.sendEvent(mContext, "back_confirm1_cancel",
                        "from", function);
            } else {
                TrackEvent.sendEvent(mContext, "back_confirm2_cancel",
                        "from", function);
            }
        }
    }

    /**
     * Event names follow the button labels: the button showing the force-stop text logs stop and
     * the other logs go, so in STYLE_ONE the right button logs stop, and in STYLE_TWO the left one
     * does. onClick itself never dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_right_actioin) {
            if (mActionListener != null) {
                mActionListener.onPostiveClick();
            }
            if (!TextUtils.isEmpty(function)) {
                if (currentStyle == STYLE_ONE) {
                    TrackEvent.sendEvent(mContext, "back_confirm1_stop",
                            "from", function);
                } else {
                    TrackEvent.sendEvent(mContext, "back_confirm2_go",
                            "from", function);
                }
            }
        } else if (v.getId() == R.id.tv_dialog_left_actioin) {
            if (mActionListener != null) {
                mActionListener.onNegativeClick();
            }
            if (!TextUtils.isEmpty(function)) {
                if (currentStyle == STYLE_ONE) {
                    TrackEvent.sendEvent(mContext, "back_confirm1_go",
                            "from", function);
                } else {
                    TrackEvent.sendEvent(mContext, "back_confirm2_stop",
                            "from", function);
                }
            }
        }

    }

    /**
     * Logs the show event for the current style, only when function is non-empty.
     */
    private void sendPvEvent() {
        if (!TextUtils.isEmpty(function)) {
            TrackEvent.sendEvent(mContext, currentStyle == STYLE_ONE ? "back_confirm1_show"
                            : "back_confirm2_show",
                    "from", function);
        }

    }

}
