/*
 * Shows the SD card introduction as a three-page ViewPager with Next and Done buttons. onCreate
 * inflates the layout, binds the views and builds the pager, whose adapter needs the context to be
 * an AppCompatActivity. Page selection decides which button is shown. Done returns to the first
 * page, then either notifies the listener or starts the folder-tree picker for a result.
 */
package com.valrinor.filemanager.ui.main.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.customview.CirclePageIndicator;
import com.valrinor.filemanager.utils.Constants;

public class IntroductionSDCardView extends FrameLayout implements View.OnClickListener {
    public IntroductionListener mIntroductionListener;

    public View btnNextIntro;
    public View btnDoneIntro;
    public ViewPager vpIntroduction;
    public Context mContext;
    public View rootView;
    public IntroductionAdapter introductionAdapter;
    public CirclePageIndicator indicatorIntroduction;

    public IntroductionSDCardView(Context context) {
        super(context);
        this.mContext = context;
        onCreate();
    }

    private void initViewPager() {
        // mContext must also be an AppCompatActivity here, since it supplies the fragment manager for the pages.
        introductionAdapter = new IntroductionAdapter(((AppCompatActivity) mContext).getSupportFragmentManager());
        vpIntroduction.setAdapter(introductionAdapter);
        indicatorIntroduction.setViewPager(vpIntroduction);
        // The listener is added through the indicator that wraps the pager. On each selection both
        // buttons are hidden and exactly one is shown: Done on the last page (index 2), Next on
        // any other. Example: reaching page 2 swaps Next for Done.
        indicatorIntroduction.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                btnDoneIntro.setVisibility(GONE);
                btnNextIntro.setVisibility(GONE);
                if (position == 2) {
                    btnDoneIntro.setVisibility(View.VISIBLE);
                } else {
                    btnNextIntro.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        vpIntroduction = rootView.findViewById(R.id.vp_introduction);
        indicatorIntroduction = rootView.findViewById(R.id.indicator_intro);
        btnNextIntro = rootView.findViewById(R.id.btn_next_intro);
        btnDoneIntro = rootView.findViewById(R.id.btn_done_intro);
        // Sets the page 0 state directly, because no page selection fires for the initial page.
        btnDoneIntro.setVisibility(View.GONE);
        btnNextIntro.setVisibility(View.VISIBLE);

        initViewPager();
    }

    /**
     * Stops at index 2, the last of the three pages, so Next never moves past the end.
     */
    private void nextPage() {
        if (vpIntroduction.getCurrentItem() < 2)
            vpIntroduction.setCurrentItem(vpIntroduction.getCurrentItem() + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_intro:
                nextPage();
                break;
            case R.id.btn_done_intro:
                // Rewinds to page 0 before finishing, so the next showing begins at the first
                // page.
                vpIntroduction.setCurrentItem(0);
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

    public void onCreate() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.view_introduction_sdcard, null);
        addView(rootView);
        initViews();
        btnNextIntro.setOnClickListener(this);
        btnDoneIntro.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setIntroductionListener(IntroductionListener introductionListener) {
        mIntroductionListener = introductionListener;
    }

    /**
     * Rebuilds the adapter, makes the view visible and selects page 0.
     */
    public void start() {
        initViewPager();
        setVisibility(View.VISIBLE);
        vpIntroduction.setCurrentItem(0);
    }

    public interface IntroductionListener {
        void done();
    }
}
