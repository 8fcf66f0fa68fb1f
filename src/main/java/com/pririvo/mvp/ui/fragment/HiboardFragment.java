/*
 * Runs the home dashboard: a pager holding a clean page, four tool cards (phone boost, virus scan,
 * battery saver, CPU cooler) and a native ad slot. It subscribes to EventBus for its whole life,
 * from onCreate to onDestroy. When a ChangeHomePageToAdPageEvent arrives, the handler records
 * counts and times in Preferences, hides the finished card and stores which result page to report.
 * The next onResume sends that report once and clears the flag. updateDesInfo builds each card's
 * text; initView calls it through updateCardInfo and onResume calls it again, so the text reflects
 * the latest stored times.
 */
package com.pririvo.mvp.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pririvo.CleanApplication;
import com.pririvo.app.event.ChangeHomePageToAdPageEvent;
import com.pririvo.app.event.FinishPageShowEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.TargetTaskFetcher;
import com.pririvo.constant.Constants;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.model.entity.MessageEvent;
import com.pririvo.mvp.ui.activity.PermissionActivity;
import com.pririvo.mvp.ui.adapter.MainTopAdapter;
import com.pririvo.mvp.ui.dialog.CloseHomeCardDialog;
import com.pririvo.mvp.ui.dialog.OnActionListener;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.antivirus.SimpleCloudScanActivity;
import com.pririvo.mvp.ui.hiboard.intef.Insettable;
import com.pririvo.mvp.ui.rating.RatingUtils;
import com.pririvo.mvp.ui.view.circleindicator.CircleIndicator;
import com.pririvo.mvp.ui.view.newCircle.RingProgressBar;
import com.common.lib.appusage.AppUseInfo;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.Advertisements;
import com.valrinor.filemanager.utils.ConstAdsMob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HiboardFragment extends BaseFragment implements View.OnClickListener, Insettable {
    public ScrollView scrollView;
    public View mTopView;
    public ImageView mProImg;
    public ImageView mPermissionImg;
    public TextView mCleanDesTv;
    public TextView mBoostDesTv;
    public ViewPager viewPager;
    public boolean changHomeStatus = false;
    public String eventName = "clean_result_pv";
    public ImageView closeBoost;
    public ImageView closeCheck;
    public ImageView closeVirus;
    public ImageView closeCool;
    public TextView boostNow;
    public TextView virusScanTv;
    public TextView checkNow;
    public TextView coolNow;
    public List<Fragment> fragments = new ArrayList<>();
    public MainTopAdapter adapter;
    public CleanFragment cleanFragment;
    public AnimatorSet animatorSet;
    public RingProgressBar ringProgressBar;
    public CircleIndicator circleIndicator;
    public ValueAnimator inCircleAnimator;
    public ValueAnimator scanValueAnimator;
    public boolean isDoCleanGuide = false;
    public long isGuideCleanTime = 0;
    public Context context;
    public Handler handler;
    public TextView mBatterDesTv;
    public TextView mCpuCoolerDesTv;
    public View mSecurityLayout;
    public TextView mVirusDesTv;
    public View mPhoneBoostLayout;
    public View mBatterySaverLayout;
    public View mCPUCoolerLaout;
    public FrameLayout frNativeAd;
    public long lastClickTime;
    public boolean needScan = true; // check if need to scan
    /**
     * Looks up the fragment by TAG and returns null if none is attached under it; the cast fails
     * if some other fragment type holds the tag.
     */
    public static HiboardFragment get(FragmentManager fragmentManager) {
        return (HiboardFragment) fragmentManager.findFragmentByTag(TAG);
    }
    public static final String TAG = "HiboardFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the application context so Preferences calls and startScanVirus still have a
        // context that outlives this fragment's attachment.
        context = getContext().getApplicationContext();

        // Registration here is paired with the unregister in onDestroy, so the subscriber methods
        // also fire while the view is destroyed; that is why they null-check the views.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_hiboard_view, container, false);
        // initView must finish before setInsets is called with a non-null rect, because
        // initTopViewFrame reads mTopView.
        initView(view);
        return view;
    }

    private void initView(View view) {
        scrollView = view.findViewById(R.id.scroll_view);

        mTopView = view.findViewById(R.id.hiboard_top_layout);
        mProImg = view.findViewById(R.id.ic_app_lock);
        mPermissionImg = view.findViewById(R.id.ic_permission);
        mPhoneBoostLayout = view.findViewById(R.id.cl_memory_boost);
        mSecurityLayout = view.findViewById(R.id.cl_virus_scan);
        mBatterySaverLayout = view.findViewById(R.id.cl_battery_saver);
        mCPUCoolerLaout = view.findViewById(R.id.cl_cpu_cooler);
        frNativeAd = (FrameLayout) view.findViewById(R.id.fr_native_hiboard);
        mProImg.setOnClickListener(this);
        mPermissionImg.setOnClickListener(this);

        // The ad, the pager and then the cards are set up in that order; the handler is created
        // last and is bound to the main looper.
        loadAd();
        initViewPager(view);
        initButtonAndClose(view);
        handler = new Handler(Looper.getMainLooper());
    }

    private void loadAd() {
        // Hands the ad container and the unified native ad view key to Advertisements, which fills
        // the frame.
        Advertisements.addViewToContainer(frNativeAd, ConstAdsMob.unifiedNativeAdViewOther);
    }

    public void endScan(long time) {
        Log.e("gtf", "endScan: " + time);
        // Forwards the scan end time to the clean page only once initViewPager has created it.
        if (cleanFragment != null) cleanFragment.endScan(time);

    }

    private void initButtonAndClose(View view) {
        boostNow = view.findViewById(R.id.btn_skip2);
        virusScanTv = view.findViewById(R.id.btn_skip3);
        checkNow = view.findViewById(R.id.btn_skip4);
        coolNow = view.findViewById(R.id.btn_skip5);

        boostNow.setOnClickListener(this);
        virusScanTv.setOnClickListener(this);
        checkNow.setOnClickListener(this);
        coolNow.setOnClickListener(this);

        closeBoost = view.findViewById(R.id.booster_close);
        closeCheck = view.findViewById(R.id.batter_close);
        closeCool = view.findViewById(R.id.cpu_close);
        closeVirus = view.findViewById(R.id.security_close);


        closeBoost.setOnClickListener(this);
        closeCheck.setOnClickListener(this);
        closeCool.setOnClickListener(this);
        closeVirus.setOnClickListener(this);


        mBoostDesTv = view.findViewById(R.id.tv_boost_statement);
        mBatterDesTv = view.findViewById(R.id.tv_battery_statement1);
        mCpuCoolerDesTv = view.findViewById(R.id.tv_cpucool_statement);
        mVirusDesTv = view.findViewById(R.id.tv_virus_statement);

        // Called after the four description views are found, because updateDesInfo writes into
        // them.
        updateCardInfo();
    }

    private void initViewPager(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        // The clean page is created only once per fragment instance, so a recreated view reuses
        // the same CleanFragment and does not add a duplicate to the fragments list.
        if (cleanFragment == null) {
            cleanFragment = new CleanFragment();
            fragments.add(cleanFragment);
        }
        // Child fragment manager ties the pager pages to this fragment's lifecycle rather than the
        // activity's.
        adapter = new MainTopAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mContext is inherited and may be null before attachment; the IAP entry show event is
        // sent only when the page becomes visible with a context.
        if (mContext != null && isVisibleToUser) {
            TrackEvent.sendSensitivityEvent(mContext, "IAP_entry_mainpage_show", "free_or_paid", CleanToolUtils.getIapFreeOrPaied(mContext));
        }

    }

    /**
     * Delivered on the main thread, so view calls here are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeHomePageToAdPageEvent event) {
        if (scrollView != null) {
            // The view is brought back to the top and the pager is moved to index 1 before the
            // per-type bookkeeping runs.
            scrollView.scrollTo(0, 0);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        if (event != null) {
            int type = event.getType();
            // Type 0 is the clean result; 1–4 match PHONE_BOOST, BATTERY_SAVER, SECURITY and
            // CPU_COOL. Any other value skips every branch but still sets changHomeStatus, so
            // eventName and result_from keep their previous values.
            if (type == 0) {
                eventName = "clean_result_pv";
                result_from = "clean";
                result_type = "tab_todo";
                Preferences.setCleanTime(context);
                Preferences.setCleanCounts(context);
            } else if (type == PHONE_BOOST) {
                Preferences.setBoostCounts(context);
                Preferences.setBoostTime(context);
                // Hiding the card that was just completed removes it from the dashboard for the
                // life of this view.
                if (mPhoneBoostLayout != null) mPhoneBoostLayout.setVisibility(View.GONE);
                eventName = "boost_result_pv";
                result_from = "boost";
                result_type = "tab_todo";
            } else if (type == BATTERY_SAVER) {
                Preferences.setBatteryCounts(context);
                Preferences.setBatteryTime(context);
                if (mBatterySaverLayout != null) mBatterySaverLayout.setVisibility(View.GONE);
                eventName = "saver_result_pv";
                result_from = "saver";
                result_type = "tab_todo";
            } else if (type == SECURITY) {
                Preferences.setSecurityTime(context);
                Preferences.setSecurityCounts(context);
                if (mSecurityLayout != null) mSecurityLayout.setVisibility(View.GONE);
                eventName = "security_result_pv";
                result_from = "security";
                result_type = "tab_todo";
            } else if (type == CPU_COOL) {
                Preferences.setCpuTime(context);
                Preferences.setCpuCounts(context);
                if (mCPUCoolerLaout != null) mCPUCoolerLaout.setVisibility(View.GONE);
                eventName = "cooler_result_pv";
                result_from = "cpu";
                result_type = "tab_todo";
            }
        }
        // Defers the tracking to onResume, which runs after the result page comes back to this
        // fragment.
        changHomeStatus = true;
        // The one-time buyer event is sent only while the result flag is unset and AppUseInfo
        // reports no update, and the flag is then set so it cannot repeat.
        if (!Preferences.hasShowResult(context) && !AppUseInfo.getInstance().hasUpdate(context)) {
            TrackEvent.sendNewEvent(context, "buyer_result_1time");
            Preferences.setShowResult(context);
        }
        RatingUtils.getInstance().setCurrentShouldShowRating(true);
    }

    /**
     * Source and type tags for the resultpage_show event; the onEvent branches fill them, and
     * onResume sends that event only when both are non-empty.
     */
    public String result_from = "";
    public String result_type = "";

    @Override
    public void onResume() {
        super.onResume();
        // getString inside updateDesInfo needs an attached fragment, so the card text is refreshed
        // only while a context exists.
        if (getContext() != null) {
            updateTipInfo();
            updateDesInfo(PHONE_BOOST, mBoostDesTv);
            updateDesInfo(CPU_COOL, mCpuCoolerDesTv);
            updateDesInfo(BATTERY_SAVER, mBatterDesTv);
            updateDesInfo(SECURITY, mVirusDesTv);
        }
        TrackEvent.sendSensitivityEvent(getContext(), "home_resume");
        if (changHomeStatus) {
            HashMap<String, String> clean_from = new HashMap<>();
            clean_from.put("from", "todo_card");
            TrackEvent.sendNewEvent(mContext, eventName, clean_from);
            if (!TextUtils.isEmpty(result_from) && !TextUtils.isEmpty(result_type)) {
                HashMap<String, String> result_hiboard = new HashMap<>();
                result_hiboard.put("from", result_from);
                result_hiboard.put("type", result_type);
                TrackEvent.sendNewEvent(mContext, "resultpage_show", result_hiboard);
            }
            changHomeStatus = false;
        }
    }

    private void updateTipInfo() {
        double percent = CleanToolUtils.memoryPercentNumber(context);

        if (percent > 70) {
        }

    }

    private void showRemoveDialog(View view, String des) {
        CloseHomeCardDialog closeHomeCardDialog = new CloseHomeCardDialog(mContext, des);
        // Confirming hides the card view that was passed in; cancelling leaves it shown.
        closeHomeCardDialog.setListener(new OnActionListener() {
            @Override
            public void onPostiveClick() {
                if (view != null) view.setVisibility(View.GONE);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        closeHomeCardDialog.show();

    }

    /**
     * Throttles taps to one per second across all buttons. Example: with lastClickTime 10000, a
     * tap at 10500 gives timeD 500 and is rejected without moving lastClickTime. A tap at 11200
     * gives 1200, is accepted and stores 11200. The first tap compares against 0, and a clock
     * going backwards gives timeD <= 0; both are accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private void startBoost() {
        // Phone boost, battery saver and CPU cooler all open the same unified activity, told apart
        // by the first string and stamped with the launch time.
        HiboardUnifiedActivity.launch(getActivity(), "phone_boost", true, "home", System.currentTimeMillis());
    }

    private void startBattery() {
        HiboardUnifiedActivity.launch(getActivity(), "battery_saver", true, "home", System.currentTimeMillis());
    }

    private void startCpuCooler() {
        TrackEvent.sendSensitivityEvent(getContext(), "cooler_click");
        TrackEvent.sendSensitivityEvent(getContext(), "boost_click");
        HashMap<String, String> clean_from = new HashMap<>();
        clean_from.put("from", "todo_card");
        TrackEvent.sendNewEvent(mContext, "cooler_click", clean_from);
        HiboardUnifiedActivity.launch(getActivity(), "cpu_cooler", true, "home", System.currentTimeMillis());
    }

    private void startScanVirus() {
        // Virus scan goes to its own activity with needscan true, source hiboard_click, come_from
        // home and a start timestamp.
        Intent intent = new Intent(context, SimpleCloudScanActivity.class);
        intent.putExtra("come_start_time", System.currentTimeMillis());
        intent.putExtra("FROM", "hiboard_click");
        intent.putExtra("needscan", true);
        intent.putExtra("come_from", "home");
        intent.putExtra("come_start_time", System.currentTimeMillis());
        // Starting an activity from the application context stored in onCreate requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (isFastDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        // Every accepted tap clears the global isClickStartClean flag before dispatching.
        if (CleanApplication.isClickStartClean) {
            CleanApplication.isClickStartClean = false;
        }
        if (viewId == R.id.btn_skip2) {
            startBoost();
        } else if (viewId == R.id.btn_skip3) {
            startScanVirus();
        } else if (viewId == R.id.btn_skip4) {
            startBattery();
        } else if (viewId == R.id.btn_skip5) {
            startCpuCooler();
        } else if (viewId == R.id.ic_app_lock) {
        } else if (viewId == R.id.ic_permission) {
            PermissionActivity.launch(getActivity());
        } else if (viewId == R.id.booster_close) {
            // Each close icon asks for confirmation with the matching card title before hiding
            // that card.
            showRemoveDialog(mPhoneBoostLayout, getString(R.string.home_booster));
        } else if (viewId == R.id.cpu_close) {
            showRemoveDialog(mCPUCoolerLaout, getString(R.string.home_cpu_cooler));
        } else if (viewId == R.id.batter_close) {
            showRemoveDialog(mBatterySaverLayout, getString(R.string.home_battery_saver));
        } else if (viewId == R.id.security_close) {
            showRemoveDialog(mSecurityLayout, getString(R.string.home_security));
        }

        // mContext must be a HomeActivity here, or the cast throws when the app lock icon is
        // tapped.
        if (viewId == R.id.ic_app_lock) {
            ((HomeActivity) mContext).startSettingsActivity();
        }
    }

    // 1: boost  2: battery  3: security  4: cooler; the junk size text is built for every type
    private void updateDesInfo(int type, TextView textView) {
        String firstDes = null;
        String secondDes = null;
        // firstDes is a format string and secondDes the value put into it; the card text is
        // written from them only when both are set.
        String finishpage_clean_des = getString(R.string.finishpage_clean_des);
        if (type != 0) {
            if (type == BATTERY_SAVER) {
                // The single-element array lets the posted Runnable replace the count. The
                // Runnable runs later on the calling thread's looper, so the battery card is
                // written after this method returns.
                final int[] taskCanbeStopApps = {TargetTaskFetcher.getTaskCanbeStopApps(mContext)};
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (taskCanbeStopApps[0] == 0) {
                            // A zero count is replaced by a random value from 5 to 9 (nextInt(5)
                            // gives 0–4).
                            taskCanbeStopApps[0] = new Random().nextInt(5) + 5;
                        }
                        String stopAppNumStr = "";
                        try {
                            // Formats with the default locale's digits; if formatting throws, it
                            // falls back to String.valueOf.
                            stopAppNumStr = String.format(Locale.getDefault(), "%d", taskCanbeStopApps[0]);
                        } catch (Exception e) {
                            stopAppNumStr = String.valueOf(taskCanbeStopApps[0]);
                        }

                        String finishpage_saver_des = mContext.getString(R.string.finishpage_saver_des);
                        if (!TextUtils.isEmpty(finishpage_saver_des) && !TextUtils.isEmpty(stopAppNumStr) && textView != null) {
                            // Passes the full sentence, the number substring and colour #E85454 to
                            // CleanToolUtils, which writes the text view.
                            CleanToolUtils.stringInterceptionChangeTypeface(textView, String.format(finishpage_saver_des, stopAppNumStr), stopAppNumStr, "#E85454");
                        }

                    }
                });
            } else if (type == SECURITY) {
                String finishpage_security_des = getString(R.string.finishpage_security_des);
                String humanStr = "";
                int daynumber;
                // Days are counted from the last security scan, or from install time when no scan
                // is stored; the stored times are compared against the current time in seconds.
                if (Preferences.getSecurityTime(mContext) == 0) {
                    daynumber = (int) ((System.currentTimeMillis() / 1000 - Preferences.getInstalledTime(mContext)) / Constants.ONEDAY);
                } else {
                    daynumber = (int) ((System.currentTimeMillis() / 1000 - Preferences.getSecurityTime(mContext)) / Constants.ONEDAY);
                }
                // Example: daynumber 0 shows the virus scan tip and leaves firstDes null, so
                // nothing overwrites it; 1 gives "1day" and 3 gives "3days" as secondDes.
                if (daynumber <= 0) {
                    // This branch calls textView without the null check used elsewhere, so a
                    // description view must exist whenever type is SECURITY.
                    textView.setText(getString(R.string.virus_scan_tip));
                } else {
                    if (daynumber == 1) {
                        humanStr = daynumber + "day";
                    } else {
                        humanStr = daynumber + "days";
                    }
                    firstDes = finishpage_security_des;
                    secondDes = humanStr;
                }
            } else if (type == CPU_COOL) {
                String finishpage_cpu_des = getString(R.string.finishpage_cpu_des);
                // The CPU card shows the last temperature string stored in Preferences, unchanged.
                String tempStr = Preferences.getCurrentCpuTemp(mContext);
                firstDes = finishpage_cpu_des;
                secondDes = tempStr;
            }
            if (!TextUtils.isEmpty(firstDes) && !TextUtils.isEmpty(secondDes) && textView != null) {
                CleanToolUtils.stringInterceptionChangeTypeface(textView, String.format(firstDes, secondDes), secondDes, "#E85454");
                // Returning here stops the junk text further down from replacing a security or CPU
                // description that was just set.
                return;
            }
        }
        String junkDes;
        // Before any clean has been recorded, the text is the txt_2_1 string followed by the GB
        // unit. After that it is a random size from 150 to 499 followed by the MB unit
        // (nextInt(350) gives 0–349, plus 150).
        if (Preferences.getCleanCounts(mContext) == 0) {
            junkDes = getString(R.string.txt_2_1) + " " + getString(R.string.sizeUnit_Gb);
        } else {
            int totalSize = new Random().nextInt(350) + 150;
            String totalSizeStr1;
            try {
                totalSizeStr1 = String.format(Locale.getDefault(), "%d", totalSize);
            } catch (Exception e) {
                totalSizeStr1 = String.valueOf(totalSize);
            }
            junkDes = totalSizeStr1 + " " + getString(R.string.sizeUnit_Mb);
        }
        // the junk description is shown on the clean and boost cards only
        if ((type == 0 || type == PHONE_BOOST) && !TextUtils.isEmpty(finishpage_clean_des) && !TextUtils.isEmpty(junkDes) && textView != null) {
            CleanToolUtils.stringInterceptionChangeTypeface(textView, String.format(finishpage_clean_des, junkDes), junkDes, "#E85454");
        }
    }

    /**
     * Equals 31,457,280 (30×1024×1024); JUNK_VALUE2 below is 314,572,800.
     */
    public static final int JUNK_VALUE1 = 30 * 1024 * 1024;
    public static final int JUNK_VALUE2 = 300 * 1024 * 1024;

    public static final int ONE_MIN_TIME = 60;
    public static final int SCAN_SPACE_MIN_TIME = 5;

    /**
     * Type codes shared with ChangeHomePageToAdPageEvent.getType and updateDesInfo; 0 stands for
     * the clean page.
     */
    public static final int PHONE_BOOST = 1;
    public static final int BATTERY_SAVER = 2;
    public static final int SECURITY = 3;
    public static final int CPU_COOL = 4;

    /**
     * Same four calls and order as in onResume, run once when the view is built.
     */
    private void updateCardInfo() {
        updateDesInfo(PHONE_BOOST, mBoostDesTv);
        updateDesInfo(CPU_COOL, mCpuCoolerDesTv);
        updateDesInfo(BATTERY_SAVER, mBatterDesTv);
        updateDesInfo(SECURITY, mVirusDesTv);
    }

    public int mStatusBarHeight;
    public int mNavigationBarHeight;

    private void initTopViewFrame() {
        // Only the top inset is applied, as top padding on the header; the other paddings are
        // kept.
        mTopView.setPadding(mTopView.getPaddingLeft(), mStatusBarHeight, mTopView.getPaddingRight(), mTopView.getPaddingBottom());
    }

    private void initBottomViewFrame() {
    }

    @Override
    public void setInsets(Rect rect) {
        if (rect != null) {
            // top is stored as the status bar height and bottom as the navigation bar height; a
            // null rect leaves both unchanged.
            mStatusBarHeight = rect.top;
            mNavigationBarHeight = rect.bottom;
            initTopViewFrame();
            initBottomViewFrame();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishPageShowEvent event) {
        Log.d("xzq", "onEvent: updateTipInfo");
        // A finish page showing only triggers a memory percentage reread; card texts wait for
        // onResume.
        updateTipInfo();
    }


    public String getCurrentFragmentName() {
        // Returns the simple class name, "HiboardFragment", which here matches TAG.
        return HiboardFragment.class.getSimpleName();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Animators still running after the view is gone are cancelled here, and the clean guide
        // flag is reset for the next view.
        if (inCircleAnimator != null && inCircleAnimator.isRunning()) {
            inCircleAnimator.cancel();
        }
        isDoCleanGuide = false;
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in the matching lifecycle step to onCreate's register, so no events reach a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the "update" message is handled; it sets needScan to false, and other messages are
        // ignored.
        if ("update".equals(event.getMessage())) {

            needScan = false;

        }
    }
}
