// Stand-in for material-dialogs 0.9's Java API (com.afollestad.material-dialogs:core:0.9.x). The served 0.9.6.0 is
// built on the old support library, whose resources clash with androidx's under aapt v1 ("Attribute ... already
// defined with incompatible format"), so this is a small working copy of the members the app calls, on androidx's
// AlertDialog: title, content, the three buttons and their callbacks, an input field (its callback runs on the
// positive button), a custom view, a check-box prompt and a determinate progress bar with a "progress/max" label.
// As in the real dialog the views exist once it is built, before show(), and a button dismisses it after its
// callbacks.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class MaterialDialog extends AlertDialog {
    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText input;
    private ProgressBar progressBar;
    private TextView progressMinMax;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        if (builder.content != null) setMessage(builder.content);
        setCancelable(builder.cancelable);

        int padding = (int) (20 * builder.context.getResources().getDisplayMetrics().density);
        LinearLayout body = new LinearLayout(builder.context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, 0, padding, 0);
        if (builder.customView != null) body.addView(builder.customView);
        if (builder.inputCallback != null) {
            input = new EditText(builder.context);
            if (builder.inputType != -1) input.setInputType(builder.inputType);
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            body.addView(input);
        }
        if (builder.checkBoxPrompt != null) {
            CheckBox checkBox = new CheckBox(builder.context);
            checkBox.setText(builder.checkBoxPrompt);
            checkBox.setChecked(builder.checkBoxPromptInitiallyChecked);
            checkBox.setOnCheckedChangeListener(builder.checkBoxPromptListener);
            body.addView(checkBox);
        }
        if (builder.progress > -2 || builder.indeterminateProgress) {
            progressBar = new ProgressBar(builder.context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.indeterminateProgress);
            progressBar.setMax(builder.progressMax);
            body.addView(progressBar);
            if (builder.showMinMax) {
                progressMinMax = new TextView(builder.context);
                body.addView(progressMinMax);
                updateProgressLabel();
            }
        }
        if (body.getChildCount() > 0) setView(body);

        addButton(BUTTON_POSITIVE, DialogAction.POSITIVE, builder.positiveText);
        addButton(BUTTON_NEUTRAL, DialogAction.NEUTRAL, builder.neutralText);
        addButton(BUTTON_NEGATIVE, DialogAction.NEGATIVE, builder.negativeText);
        create();
    }

    private void addButton(int which, final DialogAction action, CharSequence text) {
        if (text == null) return;
        setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // Only the positive and neutral buttons have callbacks, because this stub's
                // Builder has no onNegative or onAny as material-dialogs does, so the negative
                // button only dismisses.
                SingleButtonCallback callback = action == DialogAction.POSITIVE ? builder.onPositiveCallback
                        : action == DialogAction.NEUTRAL ? builder.onNeutralCallback : null;
                if (callback != null) callback.onClick(MaterialDialog.this, action);
                if (action == DialogAction.POSITIVE && input != null) {
                    builder.inputCallback.onInput(MaterialDialog.this, input.getText());
                }
            }
        });
    }

    public final Button getActionButton(DialogAction which) {
        return getButton(which == DialogAction.POSITIVE ? BUTTON_POSITIVE
                : which == DialogAction.NEUTRAL ? BUTTON_NEUTRAL : BUTTON_NEGATIVE);
    }

    public final EditText getInputEditText() {
        return input;
    }

    public final void setContent(CharSequence content) {
        setMessage(content);
    }

    public final void setProgress(int progress) {
        if (builder.progress <= -2) {
            Log.w("MaterialDialog", "Calling setProgress(int) on an indeterminate progress dialog has no effect!");
            return;
        }
        progressBar.setProgress(progress);
        handler.post(this::updateProgressLabel);
    }

    private void updateProgressLabel() {
        if (progressMinMax != null) progressMinMax.setText(progressBar.getProgress() + "/" + progressBar.getMax());
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence neutralText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositiveCallback;
        private SingleButtonCallback onNeutralCallback;
        private boolean cancelable = true;
        private View customView;
        private int inputType = -1;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;
        private CharSequence checkBoxPrompt;
        private boolean checkBoxPromptInitiallyChecked;
        private CompoundButton.OnCheckedChangeListener checkBoxPromptListener;
        private boolean indeterminateProgress;
        private boolean showMinMax;
        private int progress = -2;
        private int progressMax;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(CharSequence message) {
            positiveText = message;
            return this;
        }

        public Builder neutralText(int neutralRes) {
            neutralText = context.getText(neutralRes);
            return this;
        }

        public Builder negativeText(CharSequence message) {
            negativeText = message;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositiveCallback = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutralCallback = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            // wrapInScrollView is ignored here and the view goes straight into the dialog body,
            // whereas material-dialogs wraps it in a ScrollView when the flag is true.
            customView = view;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder checkBoxPrompt(CharSequence prompt, boolean initiallyChecked,
                                      CompoundButton.OnCheckedChangeListener checkListener) {
            checkBoxPrompt = prompt;
            checkBoxPromptInitiallyChecked = initiallyChecked;
            checkBoxPromptListener = checkListener;
            return this;
        }

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            this.showMinMax = showMinMax;
            if (indeterminate) {
                indeterminateProgress = true;
                progress = -2;
            } else {
                indeterminateProgress = false;
                progress = -1;
                progressMax = max;
            }
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
