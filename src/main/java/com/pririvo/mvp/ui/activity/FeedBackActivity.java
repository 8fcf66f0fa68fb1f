/*
 * Feedback form with a text box plus email, city and carrier fields. The contact fields are filled
 * from the default SharedPreferences. The login step extra decides whether a tag is added to the
 * feedback text and which field gets focus. Sending with empty feedback shows a prompt dialog;
 * otherwise send stores the three contact fields back and finishes. finish hides the keyboard and
 * closes the activity 100 ms later.
 */
package com.pririvo.mvp.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinor.filemanager.R;

public class FeedBackActivity extends BaseActivity {


    public EditText mEditTextFeedback;
    public EditText mEditTextEmail;
    public EditText mEditTextCity;
    public EditText mEditTextCarrier;

    /**
     * Keys in the default SharedPreferences under which the contact fields are kept between
     * visits.
     */
    public static final String FEEDBACK_EMAIL = "feedback_email";
    public static final String FEEDBACK_CITY = "feedback_city";
    public static final String FEEDBACK_CARRIER = "feedback_carrier";

    public static final String EXTRA_LOGIN_STEP = "extra_login_step";

    /**
     * Only steps 2 and 4 change the form. Any other value leaves it as laid out, including the
     * default 3 used when the extra is missing.
     */
    public static final int LOG_IN_STEP_NOT_RECEIVE_CODE = 2;
    public static final int LOG_IN_STEP_LOGINED = 3;
    public static final int LOG_IN_STEP_SERVICE_UNAVAILABLE = 4;

    /**
     * Holds the login step read from the intent in initViews.
     */
    public int mCurrentStep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        LinearLayout mLinearLL = (LinearLayout) findViewById(R.id.toolbar_layout);
        mLinearLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
        TextView mTitle = findViewById(R.id.toolbar_title);
        mTitle.setText(R.string.title_feedback);

        initViews();
    }

    private void initViews() {
        mEditTextFeedback = (EditText) findViewById(R.id.feedback_txt);
        mEditTextEmail = (EditText) findViewById(R.id.contact_info);

        mEditTextCity = (EditText) findViewById(R.id.contact_city);
        mEditTextCarrier = (EditText) findViewById(R.id.contact_carrier);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String email = prefs.getString(FEEDBACK_EMAIL, "");
        String city = prefs.getString(FEEDBACK_CITY, "");
        String carrier = prefs.getString(FEEDBACK_CARRIER, "");
        mEditTextEmail.setText(email);
        mEditTextCity.setText(city);
        mEditTextCarrier.setText(carrier);

        int step = getIntent().getIntExtra(EXTRA_LOGIN_STEP, LOG_IN_STEP_LOGINED);
        mCurrentStep = step;
        // Each branch adds a tag to the feedback text through onClick, wrapping the resource
        // string in # characters. For example, a string X becomes #X#.
        if (mCurrentStep == LOG_IN_STEP_NOT_RECEIVE_CODE) {
            mEditTextCity.setVisibility(View.VISIBLE);
            mEditTextCarrier.setVisibility(View.VISIBLE);
            mEditTextCarrier.requestFocus();
            onClick("#" + getString(R.string.Didnt_receive_code) + "#");
        } else {
            if (mCurrentStep == LOG_IN_STEP_SERVICE_UNAVAILABLE) {
                mEditTextEmail.requestFocus();
                onClick("#" + getString(R.string.Service_unavailable) + "#");
            }
        }
    }

    private void onSend() {
        String text = mEditTextFeedback.getText().toString();
        // Empty feedback is not sent. The dialog's OK button moves focus back to the feedback box,
        // and a touch outside the dialog dismisses it.
        if (TextUtils.isEmpty(text)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Describe_the_issue_your_encountered);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mEditTextFeedback.requestFocus();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }

        send();

    }

    private void send() {
        String email = mEditTextEmail.getText().toString();
        String city = mEditTextCity.getText().toString();
        String carrier = mEditTextCarrier.getText().toString();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(FEEDBACK_EMAIL, email);
        edit.putString(FEEDBACK_CITY, city);
        edit.putString(FEEDBACK_CARRIER, carrier);
        // commit writes synchronously, so the contact values are stored before finish runs and are
        // there to prefill the next visit.
        edit.commit();

        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void finish() {
        // The string is the input method service name. The keyboard is hidden first, and the real
        // finish is posted on the feedback view 100 ms later. The toolbar click and send both
        // close the screen through this method.
        InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
        imm.hideSoftInputFromWindow(mEditTextFeedback.getWindowToken(), 0);
        mEditTextFeedback.postDelayed(new Runnable() {

            @Override
            public void run() {
                FeedBackActivity.super.finish();
            }
        }, 100);


    }

    /**
     * Appends the tag and a space only if the text does not already contain the tag, then moves
     * the cursor to the end. For example, empty text plus #X# becomes #X# followed by a space, and
     * a second call with #X# changes nothing.
     */
    public void onClick(String content) {
        String feedbackText = mEditTextFeedback.getText().toString();
        if (!feedbackText.contains(content)) {
            StringBuilder sb = new StringBuilder();
            sb.append(feedbackText);
            sb.append(content).append(" ");
            mEditTextFeedback.setText(sb.toString());
            Editable etext = mEditTextFeedback.getText();
            Selection.setSelection(etext, etext.length());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed and send goes through onSend; in every case the
                // superclass result is returned.
                onBackPressed();
                break;
            case R.id.send:
                onSend();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
