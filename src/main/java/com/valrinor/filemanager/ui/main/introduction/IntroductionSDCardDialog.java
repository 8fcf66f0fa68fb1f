/*
 * Shows a one-page SD card introduction inside a FrameLayout. Clicks on the got-it button, and on
 * the frame itself, reach onClick, but only the button_gotit id acts. A registered listener
 * receives done(); without one, the system folder-tree picker is launched for a result, so the
 * context must be an Activity. start only makes the view visible.
 */
package com.valrinor.filemanager.ui.main.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.utils.Constants;

public class IntroductionSDCardDialog extends FrameLayout implements View.OnClickListener {
    public IntroductionListener mIntroductionListener;
    public View btnDoneIntro;
    public Context mContext;
    public View rootView;

    public IntroductionSDCardDialog(Context context) {
        super(context);
        this.mContext = context;
        onCreate();
    }

    private void initViews() {
        btnDoneIntro = rootView.findViewById(R.id.button_gotit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_gotit:
                if (mIntroductionListener != null) {
                    mIntroductionListener.done();
                } else {
                    // Ask the user to pick the SD card root for write access
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    ((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_CODE_GRANT_URI_PERMISSION);
                }
                break;
        }
    }

    /**
     * Inflates the layout and adds it before initViews, because the button lookup searches
     * rootView.
     */
    public void onCreate() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_introduction_sdcard_vertical, null);
        addView(rootView);
        initViews();
        btnDoneIntro.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setIntroductionListener(IntroductionListener introductionListener) {
        mIntroductionListener = introductionListener;
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public interface IntroductionListener {
        void done();
    }
}
