package com.pririvo.mvp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the cleaner's dialogs: each sets its own layout, so the window has no title bar.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
