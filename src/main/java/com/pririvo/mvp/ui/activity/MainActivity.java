/*
 * Hosts the main screen: a ViewPager of fragments with three bottom tab views whose selected state
 * follows the page shown. onCreate builds the page list, wires the pager adapter and page
 * listener, sends tracking events and starts a storage query. It also serves as the UI side of the
 * clean contract: a presenter passed to attachPresenter is kept and terminated in onDestroy, and a
 * completed junk scan stores its total in totalScanJunk. EventBus events drive the rest: a
 * finished guide schedules a delayed runnable, and a valid finished process of type 0 resets the
 * stored total.
 */
package com.pririvo.mvp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.pririvo.app.event.FinishGuideFinishEvent;
import com.pririvo.app.event.ProcessFinishEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.app.utils.ExitUtils;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.fragment.HiboardFragment;
import com.pririvo.mvp.ui.fragment.MineFragment;
import com.pririvo.mvp.ui.fragment.ToolKitFragment;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanContract;
import com.pririvo.mvp.ui.hiboard.utils.StorageQueryUtil;
import com.common.lib.appusage.AppUseInfo;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener, CleanContract.UI {
    public View homeIconView;
    public View toolkitIconView;
    public View mineIconView;
    public View homeIcon;
    public View toolkitIcon;
    public View mineIcon;
    public ViewPager viewpager;
    public ToolKitFragment toolKitFragment;
    public MineFragment mineFragment;
    public HiboardFragment hiboardFragment;
    public List<Fragment> list;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, normally
     * the main thread, so the runnable posted by showEvalutaionDialog runs there.
     */
    public Handler mMainHandler = new Handler();
    /**
     * Intent extra key read in onCreate; an absent extra counts as false.
     */
    public static final String IS_FIRST_START_FORM = "is_first_start_form";
    /**
     * Last total from onCompletedScanJunk; a valid ProcessFinishEvent of type 0 sets it back to 0.
     */
    public long totalScanJunk;
    /**
     * Set only through attachPresenter and may stay null, which is why onDestroy checks it before
     * terminate.
     */
    public CleanContract.Presenter mPresenter;
    public Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is paired with EventBus.getDefault().unregister(this) in onDestroy, so add or remove the two
        // together.
        EventBus.getDefault().register(this);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_home_main);
        mContext = this;
        TrackEvent.sendSensitivityEvent(this, "home_pv");
        homeIconView = findViewById(R.id.homeview);
        toolkitIconView = findViewById(R.id.toolkitview);
        mineIconView = findViewById(R.id.mineview);
        homeIcon = findViewById(R.id.iv_home_icon);
        toolkitIcon = findViewById(R.id.iv_toolkit_icon);
        mineIcon = findViewById(R.id.iv_mine_icon);
        View llHomeLayout = findViewById(R.id.ll_home_layout);
        View llToolkitLayout = findViewById(R.id.ll_toolkit_layout);
        View llMineLayout = findViewById(R.id.ll_mine_layout);
        viewpager = findViewById(R.id.viewpager);
        // Initial tab state before any page change: home on, toolkit and mine off.
        homeIconView.setSelected(true);
        homeIcon.setSelected(true);
        toolkitIconView.setSelected(false);
        toolkitIcon.setSelected(false);
        mineIconView.setSelected(false);
        mineIcon.setSelected(false);
        mineFragment = new MineFragment();
        // Page order is the order of the adds: toolKitFragment at position 0 and mineFragment at
        // 1. onPageSelected finds each tab with list.indexOf, so reordering these adds moves the
        // tabs without other edits.
        list = new ArrayList<>();
        toolKitFragment = new ToolKitFragment();
        list.add(toolKitFragment);
        list.add(mineFragment);
        // FragmentPagerAdapter keeps the fragments it has created in the fragment manager, so
        // getItem runs only the first time a position is shown; list should not change after this
        // point without notifying the adapter.
        viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });

        // This setter holds a single listener, so a later call would replace this one.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each tab is selected when the page of its fragment in list is selected; a tab
                // whose fragment is not in list is never selected. Each branch clears the other
                // two tabs so that only one stays selected.
                if (position == list.indexOf(hiboardFragment)) {
                    homeIconView.setSelected(true);
                    homeIcon.setSelected(true);
                    mineIcon.setSelected(false);
                    mineIconView.setSelected(false);

                    toolkitIconView.setSelected(false);
                    toolkitIcon.setSelected(false);

                } else if (position == list.indexOf(toolKitFragment)) {
                    toolkitIconView.setSelected(true);
                    toolkitIcon.setSelected(true);
                    mineIcon.setSelected(false);
                    mineIconView.setSelected(false);

                    homeIconView.setSelected(false);
                    homeIcon.setSelected(false);
                } else if (position == list.indexOf(mineFragment)) {
                    // Sent on each selection of the mine page, whether it came from a swipe or a
                    // programmatic page change.
                    TrackEvent.sendSensitivityEvent(MainActivity.this, "me_click");
                    homeIconView.setSelected(false);
                    homeIcon.setSelected(false);
                    mineIcon.setSelected(true);
                    mineIconView.setSelected(true);

                    toolkitIconView.setSelected(false);
                    toolkitIcon.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // All three tab layouts share this activity's onClick.
        llHomeLayout.setOnClickListener(this);
        llMineLayout.setOnClickListener(this);
        llToolkitLayout.setOnClickListener(this);

        showDialog();
        // The extra defaults to false, so any launch without it reports first=false in the main_pv
        // event.
        if (getIntent() != null) {
            boolean isFirstStartFormGuide = getIntent().getBooleanExtra(IS_FIRST_START_FORM, false);
            HashMap<String, String> map = new HashMap<>();
            map.put("first", String.valueOf(isFirstStartFormGuide));
            TrackEvent.sendSensitivityEvent(mContext, "main_pv", map);
        }
        System.currentTimeMillis();
        StorageQueryUtil.queryWithStorageManager(MainActivity.this);

    }

    /**
     * Reads the open count from AppUseInfo; any exception is printed instead of propagating, so
     * onCreate and onNewIntent carry on.
     */
    private void showDialog() {
        try {
            AppUseInfo.getInstance().getOpenCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when attachPresenter was never called.
        if (mPresenter != null) {
            mPresenter.terminate();
        }
        Log.d("xzq", "Main:onDestroy: ");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();

        // Drops any queued evaluation runnable so it cannot run once the activity is finishing;
        // with nothing queued, removeCallbacks does nothing.
        if (mMainHandler != null && showEvaluationiRunnable != null) {
            mMainHandler.removeCallbacks(showEvaluationiRunnable);
        }
    }

    /**
     * Posted by showEvalutaionDialog with a one-second delay; the check runs inside a try, so an
     * exception is only printed.
     */
    public Runnable showEvaluationiRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                CleanToolUtils.isValidateActivity(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Schedules the runnable only while Preferences reports the evaluation dialog has not been
     * shown. Each call posts another copy, so two guide events within a second queue two runs, and
     * finish removes all of them.
     */
    private void showEvalutaionDialog() {
        if (!Preferences.hasShowEvaluationDialog(this) && mMainHandler != null &&
                showEvaluationiRunnable != null) {
            mMainHandler.postDelayed(showEvaluationiRunnable, 1000);
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so posting to mMainHandler here stays on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishGuideFinishEvent event) {
        showEvalutaionDialog();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("xzq", "onNewIntent: ");
        // showDialog runs only when isValidateActivity returns true for this activity.
        boolean showed = CleanToolUtils.isValidateActivity(this);
        if (showed) {
            showDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit count is updated before the dialog type is read. When the type is not -1, the
        // event carries the updated count and super.onBackPressed is skipped, so the activity
        // stays open; for -1 the default back handling runs.
        Preferences.setExitCounts(this);
        int type = ExitUtils.getExitDialogType(this);
        if (type != -1) {
            TrackEvent.sendSensitivityEvent(this, "app_exit", "times", String.valueOf(Preferences.getExitCounts(this)));
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void attachPresenter(CleanContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setSupportActionBar() {

    }

    /**
     * 界面跳转动画消失
     */
    @Override
    public void disableAnimation() {

    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onStartScan() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProcessFinishEvent event) {
        // All three checks must pass and the type must be 0 for a reset. For example, type 0 with
        // finishPage "home" and start time 5 resets the total, while the same event with start
        // time 0 leaves it unchanged.
        if (event.processType >= 0 && !TextUtils.isEmpty(event.finishPage) && event.processStartTime > 0) {
            if (event.processType == 0) {
                totalScanJunk = 0;
            }
        }
    }

    @Override
    public void refreshDisplay(long size, boolean isComplete, long processedTime, String sizeUnit) {

    }

    @Override
    public void onCompletedScanJunk(long total) {
        // hiboardFragment must be set before a scan completes, since the total goes to it before
        // being stored.
        hiboardFragment.endScan(total);
        totalScanJunk = total;
    }

    @Override
    public void setUpComponents(RecyclerView.Adapter adapter) {
    }

    @Override
    public void onErrorHappenedWhenScan() {
    }

    @Override
    public void startCleanDelay(Set<String> needToCleanPaths, long totalCountCacheSize) {

    }

    @Override
    public void terminate() {
    }
}
