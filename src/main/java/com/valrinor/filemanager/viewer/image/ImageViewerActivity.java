/*
 * Hosts a swipeable pager of image pages over a list of FileInfo passed in the launch intent. The
 * toolbar shows the position as "n/total" and the file name. A small state machine drives the
 * toolbar: SHOW moves to WAIT_HIDE with a delayed hide queued on the handler, and the queued
 * runnable moves it to HIDE. Taps from a page toggle between hidden and shown. Leaving by the back
 * key or the up arrow goes through an interstitial ad, and the activity finishes only when the ad
 * reports it closed.
 */
package com.valrinor.filemanager.viewer.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.InterstitialAdManager;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BaseActivity;

import debug.log.AppLogger;

import java.util.List;

public class ImageViewerActivity extends BaseActivity {
    public ViewPager viewPager;
    public List<FileInfo> data;
    public ActionBar actionBar;
    public Handler handler;
    /**
     * Starts at SHOW so that the first trackAutoHideCurrentImageState call in onCreate queues the
     * hide.
     */
    public int currentState = STATE_SHOW;
    /**
     * Delay in milliseconds before the toolbar hides, as passed to postDelayed, so ten seconds.
     */
    public static final int TIME_HIDE = 10000;
    public static final int STATE_SHOW = 0;
    public static final int STATE_WAIT_HIDE = 1;
    public static final int STATE_HIDE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.image_viewpager);
        handler = new Handler();
        data = (List<FileInfo>) getIntent().getExtras().getSerializable("data");
        int position = getIntent().getExtras().getInt("position", 0);
        // This already queues the auto-hide, so the next call finds WAIT_HIDE and does nothing.
        updateCurrentImageState(position);
        trackAutoHideCurrentImageState();
        ImageViewerAdapter imageViewerAdapter = new ImageViewerAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(imageViewerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Neighbouring pages get a reset broadcast so they return to normal scale, and the
                // ends of the list are skipped. For example, with 5 images and i = 0, only
                // data.get(1) is sent; with i = 4, only data.get(3).
                if (i > 0) {
                    Intent intent = new Intent(ImageFragment.RESET_IMAGE);
                    intent.putExtra(ImageFragment.RESET_FILE_INFO, data.get(i - 1));
                    sendBroadcast(intent);
                }
                if (i < data.size() - 1) {
                    Intent intent = new Intent(ImageFragment.RESET_IMAGE);
                    intent.putExtra(ImageFragment.RESET_FILE_INFO, data.get(i + 1));
                    sendBroadcast(intent);
                }
                updateCurrentImageState(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateCurrentImageState(int position) {
        AppLogger.log("state : " + currentState);
        // Position is zero-based, so position 2 of 5 files shows "3/5".
        actionBar.setTitle(String.valueOf(position + 1) + "/" + data.size());
        actionBar.setSubtitle(data.get(position).getName());
        trackAutoHideCurrentImageState();
    }

    private void showCurrentImageState() {
        AppLogger.log("state : " + currentState);
        if (currentState == STATE_HIDE) {
            currentState = STATE_SHOW;
            actionBar.show();
        }
    }

    private void trackAutoHideCurrentImageState() {
        AppLogger.log("state : " + currentState);
        // Only SHOW queues a hide. Page changes while in WAIT_HIDE or HIDE post nothing more, so
        // the first delay stands.
        if (currentState == STATE_SHOW) {
            currentState = STATE_WAIT_HIDE;
            handler.postDelayed(hideCurrentImageStateRunnable, TIME_HIDE);
        }
    }

    public Runnable hideCurrentImageStateRunnable = new Runnable() {
        @Override
        public void run() {
            actionBar.hide();
            currentState = STATE_HIDE;
            AppLogger.log("state : " + currentState);
        }
    };

    public void removeAutoHideCurrentImageState() {
        AppLogger.log("state : " + currentState);
        // Only a pending hide has a queued runnable to remove; in other states this logs and does
        // nothing.
        if (currentState == STATE_WAIT_HIDE) {
            handler.removeCallbacks(hideCurrentImageStateRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {
        // finish is called only from onAdClose, so the activity stays open until the ad manager
        // reports the ad closed.
        InterstitialAdManager.getInstance().showAd(new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdClose() {
                finish();
            }

            @Override
            public void onPreloadAd() {
                InterstitialAdManager.getInstance().preloadAd();
            }

        });
    }

    public void toggleCurrentImageState() {
        AppLogger.log("state : " + currentState);
        // From HIDE the bar is shown and no new timer is queued. From SHOW or WAIT_HIDE, any
        // pending hide is cancelled and run at once, so the bar hides now instead of again later.
        if (currentState == STATE_HIDE) {
            showCurrentImageState();
        } else {
            removeAutoHideCurrentImageState();
            hideCurrentImageStateRunnable.run();
        }
    }
}
