/*
 * Shows the result screen after one task finishes, such as junk cleaning, memory boost, battery
 * saving, virus scanning, CPU cooling, notification cleaning, big-file cleaning or similar-photo
 * cleaning, and offers the other tasks as recommendations. The static launch overloads pack the
 * task type, size text and flags into an Intent. onCreate reads them back, builds the presenter
 * and calls initView. initView sets the headline, records the finished task's time and count in
 * Preferences, and hides entries used too recently. Tapping an entry starts that task's screen
 * with entry-source extras and finishes this one, while the back paths go through onBack. EventBus
 * registration lasts from onCreate to onDestroy, and the presenter calls back through
 * onBillingViewLoaded.
 */
package com.pririvo.mvp.ui.activity.finishguide;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pririvo.CleanApplication;
import com.pririvo.app.collector.ActivityCollector;
import com.pririvo.app.event.AdCloseCheckShortIconEvent;
import com.pririvo.app.event.FinishGuideFinishEvent;
import com.pririvo.app.event.FinishPageShowEvent;
import com.pririvo.app.event.InterstitialAdChoseEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.constant.Constants;
import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.antivirus.SimpleCloudScanActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.pririvo.mvp.ui.hiboard.utils.NetWorkUtil;
import com.pririvo.mvp.ui.hiboard.utils.ToastUtils;
import com.pririvo.mvp.ui.notification.NotificationUiService;
import com.pririvo.mvp.ui.rating.RatingUtils;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import debug.log.AppLogger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FinishGuideActivity extends PermissionBaseActivity
    implements View.OnClickListener, FinishGuideContract.View {
  /**
   * Task type codes carried in the TYPE extra; initView switches on them, and updateDesInfo reuses
   * 0 to 4 for the descriptions of the matching recommendation entries.
   */
  public static final int CLEAN = 0;
  public static final int PHONE_BOOST = 1;
  public static final int BATTERY_SAVER = 2;
  public static final int SECURITY = 3;
  public static final int CPU_COOL = 4;
  public static final int NOTIFICATION_CLEAN = 5;
  public static final int BIG_FILE = 6;
  public static final int SIMILAR_PHOTOS = 7;
  /**
   * Intent extra keys shared by the launch overloads and onCreate, so a rename must change both
   * sides.
   */
  public static final String TYPE = "type";
  public static final String SIZE = "size";
  public static final String COME_FROM = "COME_FROM";
  /**
   * Measured in minutes; initView multiplies it by 60 to compare with second-based timestamps,
   * giving a window of 300 seconds.
   */
  public static final int NOT_RECOMMAND_TIME = 5;
  public static final String SHOWAD = "showad";
  public static final String CANSHOW_NATIVEAD = "can_show_native_ad";
  /**
   * Created in onCreate before initView, because the grant listener and updateDesInfo(2) call into
   * it.
   */
  public FinishPresenter mPresenter;
  /**
   * Read with a default of -1, so an Intent without TYPE matches no case in initView and the
   * headline texts keep their layout values.
   */
  public int type;
  /**
   * Shown as raw text in the headline; only the NOTIFICATION_CLEAN case parses it as a number.
   */
  public String size;
  public String from;
  /**
   * Cleared and refilled on each onClick with the entry, function and button keys.
   */
  public Map<String, String> hashMap = new HashMap<>();
  public String fromType;
  public String adCloseAction;
  public String finishPage;
  public ImageView back;
  public TextView freeUp;
  public TextView boostNow;
  public TextView virusScanTv;
  public TextView checkNow;
  public TextView coolNow;
  public TextView titlebar;
  public TextView title1;
  public TextView title2;
  /**
   * Set to true on every user-driven exit: the back arrows, the home-page button, the system back
   * key and entry taps.
   */
  public boolean isClickToFinish = false;
  /**
   * Entry source from the Intent. A value containing "tool" flags the rating prompt, and
   * CleanToolUtils.isFromOutApp maps it to from_out_app or from_in_app. It is set to null after an
   * entry tap and to "" in onBack.
   */
  public String comeFrom;
  /**
   * Assigned once per task type in initView's switch.
   */
  public String destoryEventName;

  public TextView mCleanDesTv;
  public TextView mBoostDesTv;
  public TextView mBatterDesTv;
  public TextView mCpuCoolerDesTv;
  public TextView mVirusDesTv;

  /**
   * Bytes, set by updateDesInfo(0) only after the clean task has run before; onClick forwards it
   * to CleanActivity only when it is greater than zero.
   */
  public long totalRandomSize;
  /**
   * Forwarded as random_app_count when the battery entry is tapped.
   */
  public int randomAppCount;
  /**
   * Cleared for boost, battery saver and CPU cooling when SystemUtils reports that not all
   * permissions are granted.
   */
  public boolean isPerformRealFunction = true;
  public Context mContext;

  public LinearLayout mTitleBarLayout;

  public LinearLayout mMainScrollLinearLayout;
  public LinearLayout mFinishGuideLayout;
  public ScrollView mainScrollView;
  public ImageView mFinishImg;
  public ImageView mCloseAdImg;
  public FrameLayout adFrame;
  public ViewGroup mAdLayout;
  public ViewGroup storageCleaner;
  public ViewGroup memoryBoost;
  public ViewGroup virusScan;
  public ViewGroup batterySaver;
  public ViewGroup cpuCooler;
  public ViewGroup notificationCleaner;
  public ViewGroup mPermissionLayout;

  public TextView mGrantPermissionTv;

  /**
   * Taken from the come_start_time extra, and 0 when the extra is absent.
   */
  public long processStartTime;

  public boolean isWillShowAd = false;

  public boolean hasShowNativeAd;

  /**
   * Defaults to true when the extra is missing, so the two launch overloads that never set it
   * still allow the native ad.
   */
  public boolean canShowNativeAd;

  /**
   * The order of steps matters: extras must be read before the presenter and initView, because
   * initView switches on type and prints size.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_finish_guide);
    AppLogger.log("FinishGuideActivity :: onCreate");
    mContext = this;
    if (getIntent() != null) {
      type = getIntent().getIntExtra(TYPE, -1);
      size = getIntent().getStringExtra(SIZE);
      comeFrom = getIntent().getStringExtra(COME_FROM);
      processStartTime = getIntent().getLongExtra("come_start_time", 0);
      isWillShowAd = getIntent().getBooleanExtra(SHOWAD, false);
      canShowNativeAd = getIntent().getBooleanExtra(CANSHOW_NATIVEAD, true);
      Log.d("xzq","canShowNativeAd: "+canShowNativeAd);
    }
    mPresenter = new FinishPresenter(this, this);
    initView();
    // Only after a finished junk clean does it ask the presenter for the big-file and
    // similar-photo guides, and each only when Preferences says that feature has not been used.
    if (type == 0) {
      if (!Preferences.hasUseBigFileFunction(this)) {
        mPresenter.loadBigFileGuide();
      }
      if (!Preferences.hasUseSimiPhotoFunction(this)) {
        mPresenter.loadSimilarPictureGuide();
      }
    }

    // Paired with unregister in onDestroy. EventBus throws when registering a subscriber with no
    // @Subscribe methods, and the two handlers in this class satisfy that.
    EventBus.getDefault().register(this);


    // A null or empty comeFrom skips the check; otherwise the substring "tool" anywhere in it
    // turns on the rating prompt.
    if (!TextUtils.isEmpty(comeFrom)){
      if (comeFrom.contains("tool") ){
        RatingUtils.getInstance().setCurrentShouldShowRating(true);
      }
    }


  }

  @Subscribe public void onEvent(InterstitialAdChoseEvent event) {

  }

  /* Returns the index right after the second visible child, at least 2. */
  private int getBillingInsertCount(LinearLayout viewGroup) {
    // Counts visible children until the second one. For children [GONE, VISIBLE, GONE, VISIBLE,
    // VISIBLE] the second visible child sits at index 3, so 4 is returned. With fewer than two
    // visible children, index stays 0 and is raised to 2.
    int firstCount = 0;
    int count = viewGroup.getChildCount();
    int index = 0;
    for (int mPos = 0; mPos < count; mPos++) {
      View view = viewGroup.getChildAt(mPos);
      if (view != null && view.getVisibility() == View.VISIBLE) {
        firstCount++;
        if (firstCount == 2) {
          index = mPos + 1;
          break;
        }
      }
    }
    if (index < 2) {
      index = 2;
    }
    return index;
  }

  /**
   * Binds views and wires listeners, then applies the per-type headline. It then hides
   * recommendations that were just used and fills their descriptions and button labels.
   */
  private void initView() {
    back = (ImageView) findViewById(R.id.iv_back);
    titlebar = (TextView) findViewById(R.id.tv_titlebar);
    title1 = (TextView) findViewById(R.id.tv_optimized);
    title2 = (TextView) findViewById(R.id.tv_battery_statement);
    storageCleaner = (ViewGroup) findViewById(R.id.cl_storage_cleaner);
    memoryBoost = (ViewGroup) findViewById(R.id.cl_memory_boost);
    virusScan = (ViewGroup) findViewById(R.id.cl_virus_scan);
    batterySaver = (ViewGroup) findViewById(R.id.cl_battery_saver);
    cpuCooler = (ViewGroup) findViewById(R.id.cl_cpu_cooler);
    notificationCleaner = (ViewGroup) findViewById(R.id.cl_notification_cleaner);
    notificationCleaner.setVisibility(View.GONE);
    mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
    mTitleBarLayout = (LinearLayout) findViewById(R.id.title_bar_layout);
    storageCleaner.setOnClickListener(this);
    memoryBoost.setOnClickListener(this);
    virusScan.setOnClickListener(this);
    batterySaver.setOnClickListener(this);
    cpuCooler.setOnClickListener(this);
    notificationCleaner.setOnClickListener(this);
    adFrame = (FrameLayout) findViewById(R.id.ad_native_finish_activity);
    freeUp = (TextView) findViewById(R.id.btn_skip);
    boostNow = (TextView) findViewById(R.id.btn_skip2);
    virusScanTv = (TextView) findViewById(R.id.btn_skip3);
    checkNow = (TextView) findViewById(R.id.btn_skip4);
    coolNow = (TextView) findViewById(R.id.btn_skip5);
    mCleanDesTv = (TextView) findViewById(R.id.tv_clean_statement);
    mBoostDesTv = (TextView) findViewById(R.id.tv_boost_statement);
    mBatterDesTv = (TextView) findViewById(R.id.tv_battery_statement1);
    mCpuCoolerDesTv = (TextView) findViewById(R.id.tv_cpucool_statement);
    mVirusDesTv = (TextView) findViewById(R.id.tv_virus_statement);
    mFinishGuideLayout = (LinearLayout) findViewById(R.id.finish_guide_layout);
    mFinishImg = (ImageView) findViewById(R.id.img_finish);
    mCloseAdImg = (ImageView) findViewById(R.id.img_finishpage_ad_close);
    mAdLayout = (ViewGroup) findViewById(R.id.ad_native_layout);
    mPermissionLayout = (ViewGroup) findViewById(R.id.finish_grant_permission_layout);
    // Looked up inside the permission layout rather than the whole window.
    mGrantPermissionTv = (TextView) mPermissionLayout.findViewById(R.id.grant_permission_tv);

    // Starts the permission request first and then registers the presenter's permission handler;
    // onActivityResult removes that handler by request code.
    mGrantPermissionTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mPresenter.grantPermission(FinishGuideActivity.this);
        mPresenter.updatePermissionHandler();
      }
    });
    // Read once here; the boost, battery and CPU cases use it to clear isPerformRealFunction.
    boolean isGranted = SystemUtils.isAllPermissionGranted(this);
    // Starts hidden; onActivityResult hides it again once all permissions are granted.
    mPermissionLayout.setVisibility(View.GONE);

    mCloseAdImg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        disMissAdContainer();
      }
    });

    freeUp.setOnClickListener(this);
    boostNow.setOnClickListener(this);
    virusScanTv.setOnClickListener(this);
    checkNow.setOnClickListener(this);
    coolNow.setOnClickListener(this);
    // Calls onBack before finish so that HomeActivity is started when no instance of it exists,
    // then posts the finish event.
    back.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        isClickToFinish = true;
        onBack();
        finish();
      }
    });

    // Belongs to the no-recommendation layout; after the switch it receives title2's text, so both
    // layouts show the same result line.
    TextView boostCustomDesc =
        (TextView) findViewById(R.id.tv_battery_statement_no_recommend);
    // Each case sets destoryEventName and the headline texts and hides the entry for the task that
    // just ran. The first five cases also store that task's time and count. BIG_FILE and
    // SIMILAR_PHOTOS store nothing, and NOTIFICATION_CLEAN sets no title bar text.
    switch (type) {
      case CLEAN:
        mPermissionLayout.setVisibility(View.GONE);
        // These writes happen before the recency checks below read the same preferences.
        Preferences.setCleanTime(this);
        Preferences.setCleanCounts(this);
        destoryEventName = "clean_page_destroy";
        titlebar.setText(R.string.clean);
        storageCleaner.setVisibility(View.GONE);
        // A size of "120 MB", for example, shows as "120 MB " followed by the junk_cleaned string.
        title2.setText(size + " " + getResources().getString(R.string.junk_cleaned));
        NotificationUiService.start(mContext, "update", "junk", false);
        break;
      case PHONE_BOOST:
        Preferences.setBoostCounts(this);
        Preferences.setBoostTime(this);
        destoryEventName = "boost_page_destroy";
        titlebar.setText(R.string.custom_screen_boost);
        memoryBoost.setVisibility(View.GONE);
        title2.setText(R.string.experience_more_smoothly);
        NotificationUiService.start(mContext, "update", "boost", false);
        // Only the boost and CPU cases post FinishPageShowEvent.
        EventBus.getDefault().post(new FinishPageShowEvent());
        if (!isGranted) {
          isPerformRealFunction = false;
        }
        break;
      case BATTERY_SAVER:
        destoryEventName = "saver_page_destroy";
        Preferences.setBatteryCounts(this);
        Preferences.setBatteryTime(this);
        titlebar.setText(R.string.hiboard_out_item_battery);
        batterySaver.setVisibility(View.GONE);
        title2.setText(R.string.battery_consumption_slowing_down);
        NotificationUiService.start(mContext, "update", "battery", false);
        if (!isGranted) {
          isPerformRealFunction = false;
        }
        break;
      case SECURITY:
        mPermissionLayout.setVisibility(View.GONE);
        Preferences.setSecurityTime(this);
        Preferences.setSecurityCounts(this);
        destoryEventName = "security_page_destroy";
        titlebar.setText(R.string.security);
        virusScan.setVisibility(View.GONE);
        title1.setText(R.string.safe);
        title2.setText(getResources().getString(R.string.security_finish));
        break;
      case CPU_COOL:
        Preferences.setCpuTime(this);
        Preferences.setCpuCounts(this);
        destoryEventName = "cooler_page_destroy";
        titlebar.setText(R.string.cpu);
        cpuCooler.setVisibility(View.GONE);
        title2.setText(R.string.cpu_is_cooling_down);
        NotificationUiService.start(mContext, "update", "cpu", false);
        EventBus.getDefault().post(new FinishPageShowEvent());
        if (!isGranted) {
          isPerformRealFunction = false;
        }
        break;

      case NOTIFICATION_CLEAN:
        destoryEventName = "notification_page_destroy";
        storageCleaner.setVisibility(View.GONE);
        String unit;
        Resources res = getResources();
        try {
          // "1" and "0" give the singular unit and "5" gives the plural. A null or non-numeric
          // size makes parseInt throw, and the catch falls back to the plural.
          int sizeInt = Integer.parseInt(size);
          if (sizeInt > 1) {
            unit = res.getString(R.string.unit_messages);
          } else {
            unit = res.getString(R.string.unit_message);
          }
        } catch (Exception e) {
          unit = res.getString(R.string.unit_messages);
        }
        title2.setText(size
            + " "
            + unit
            + " "
            + res.getString(R.string.cleaned));
        break;

      case BIG_FILE:
        destoryEventName = "bigfile_page_destroy";
        titlebar.setText(R.string.clean);
        title2.setText(size + " " + getResources().getString(R.string.space_saved));
        break;

      case SIMILAR_PHOTOS:
        destoryEventName = "similar_photo_destroy";
        titlebar.setText(R.string.clean);
        title2.setText(size + " " + getResources().getString(R.string.space_saved));
        break;
    }

    // Must follow the switch so that it copies the text set by whichever case ran.
    boostCustomDesc.setText(title2.getText());
    RelativeLayout noneRecommendLayout = (RelativeLayout) findViewById(R.id.rl_layout_no_recommend);
    // The back arrow and home-page button of the no-recommendation layout follow the same exit
    // path as the main back arrow.
    findViewById(R.id.iv_back_no_recommend).setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        isClickToFinish = true;
        onBack();
        finish();
      }
    });
    findViewById(R.id.tv_back_to_home_page).setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        isClickToFinish = true;
        onBack();
        finish();
      }
    });
    // An empty listener still makes the layout clickable, so taps on it are consumed instead of
    // reaching the views underneath.
    noneRecommendLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

      }
    });
    // Hide entries whose feature was used within the last NOT_RECOMMAND_TIME minutes
    long timeFlag = System.currentTimeMillis() / 1000;
    // Both conditions must hold. Used 200 s ago with a count of 3 hides the entry; used 400 s ago
    // keeps it; a count of 0 never hides it.
    if (timeFlag - Preferences.getBatteryTime(mContext) < NOT_RECOMMAND_TIME * 60
        && Preferences.getBatteryCounts(mContext) != 0) {
      batterySaver.setVisibility(View.GONE);
    }
    if (timeFlag - Preferences.getBoostTime(mContext) < NOT_RECOMMAND_TIME * 60
        && Preferences.getBoostCounts(mContext) != 0) {
      memoryBoost.setVisibility(View.GONE);
    }
    if (timeFlag - Preferences.getSecurityTime(mContext) < NOT_RECOMMAND_TIME * 60
        && Preferences.getSecurityCounts(mContext) != 0) {
      virusScan.setVisibility(View.GONE);
    }
    if (timeFlag - Preferences.getCleanTime(mContext) < NOT_RECOMMAND_TIME * 60
        && Preferences.getCleanCounts(mContext) != 0) {
      storageCleaner.setVisibility(View.GONE);
    }
    if (timeFlag - Preferences.getCpuTime(mContext) < NOT_RECOMMAND_TIME * 60
        && Preferences.getCpuCounts(mContext) != 0) {
      cpuCooler.setVisibility(View.GONE);
    }
    if (!SystemUtils.isNotificationServiceEnabled(this)) {
      notificationCleaner.setVisibility(View.GONE);
    } else {
      notificationCleaner.setVisibility(View.GONE);
    }

    // Only these five entries are checked, and the notification entry is not counted. The fallback
    // layout shows only when all five are hidden.
    if (cpuCooler.getVisibility() == View.GONE &&
        storageCleaner.getVisibility() == View.GONE &&
        virusScan.getVisibility() == View.GONE &&
        memoryBoost.getVisibility() == View.GONE &&
        batterySaver.getVisibility() == View.GONE) {
      noneRecommendLayout.setVisibility(View.VISIBLE);
    } else {
      noneRecommendLayout.setVisibility(View.GONE);
    }

    // Type 2 hands its TextView to the presenter; the other types compute title and description
    // locally.
    updateDesInfo(0, mCleanDesTv);
    updateDesInfo(1, mBoostDesTv);
    updateDesInfo(4, mCpuCoolerDesTv);
    updateDesInfo(2, mBatterDesTv);
    updateDesInfo(3, mVirusDesTv);

    // Button labels are fixed strings set after the descriptions.
    freeUp.setText(getString(R.string.finishpage_action_clean));
    boostNow.setText(getString(R.string.finishpage_action_boost));
    virusScanTv.setText(getString(R.string.finishpage_action_scan));
    checkNow.setText(getString(R.string.finishpage_action_optimize));
    coolNow.setText(getString(R.string.finishpage_action_cool_down));

  }

  private void updateDesInfo(int type, TextView tips) {
    String title = null;
    String des = null;
    String tipsStr = null;
    String red = "#E85454";

    // A count of 0 shows a fixed gigabyte figure. Otherwise junkSize is 150 to 499 MB, since
    // nextInt(350) gives 0 to 349. For example, 200 stores 200*1024*1024 = 209,715,200 bytes in
    // totalRandomSize. The int product stays in range because the largest case, 499*1024, is then
    // widened by the 1024L factor.
    if (type == 0) {
      if (Preferences.getCleanCounts(mContext) == 0) {
        title = getString(R.string.txt_2_1) + " " + getString(R.string.sizeUnit_Gb);
        des = getString(R.string.finishpage_clean_des);
      } else {
        Random random = new Random();
        int junkSize = random.nextInt(350) + 150;
        totalRandomSize = junkSize * 1024 * 1024L;
        try {
          title = String.format(Locale.getDefault(), "%d", junkSize)
              + " "
              + getString(R.string.sizeUnit_Mb);
        } catch (Exception e) {
          title = String.valueOf(junkSize) + " " + getString(R.string.sizeUnit_Mb);
        }
        des = getString(R.string.finishpage_clean_des);
      }
    } else if (type == 1) {
      Random random = new Random();
      int lowBond = 70;
      int upperBond = 10;
      // Yields 70 to 79. With a random 74, a device reading of 85 replaces it while a reading of
      // 60 keeps 74.
      int memoryPercent = random.nextInt(upperBond) + lowBond;
      int mMemoryCount = CleanToolUtils.memoryPercentNumber(FinishGuideActivity.this);

      //若当前内存超过70~80区间，返回当前内存
      if (mMemoryCount > memoryPercent) {
        memoryPercent = CleanToolUtils.memoryPercentNumber(FinishGuideActivity.this);
      }

      try {
        title = String.format(Locale.getDefault(), "%d", memoryPercent) + "%";
      } catch (Exception e) {
        title = String.valueOf(memoryPercent) + "%";
      }

      des = getString(R.string.finishpage_boost_des);
    } else if (type == 2) {
      // Delegates the whole battery description to the presenter, so title and des stay null for
      // this type.
      mPresenter.getBatteryApps(tips);
    } else if (type == 3) {
      // Measures from the last security scan, or from the install time if no scan was ever stored,
      // dividing elapsed seconds by Constants.ONEDAY. Integer division drops the fraction, so an
      // elapsed time of 2.5 of those units gives "2days".
      int days = (int) ((Preferences.getSecurityTime(mContext) == 0 ? (System.currentTimeMillis()
          / 1000 - Preferences.getInstalledTime(mContext)) / Constants.ONEDAY
          : (System.currentTimeMillis() / 1000 - Preferences.getSecurityTime(mContext))
              / Constants.ONEDAY));
      // A value of zero or less writes virus_scan_tip straight into the TextView.
      if (days <= 0) {
        tips.setText(getString(R.string.virus_scan_tip));
      } else if (days == 1) {
        title = days + "day";
      } else {
        title = days + "days";
      }
      des = getString(R.string.finishpage_security_des);
    } else if (type == 4) {
      // The CPU description uses the temperature string stored in Preferences as its title.
      title = Preferences.getCurrentCpuTemp(this);
      des = getString(R.string.finishpage_cpu_des);
    }

    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(tipsStr) && tips != null) {
      CleanToolUtils.stringInterceptionChangeRed(tips, String.format(title, tipsStr), tipsStr, red);
    } else if (!TextUtils.isEmpty(des)) {

    } else if (!TextUtils.isEmpty(title) && !(type == 1)) {

    }
  }

  /**
   * Launch this activity
   */
  public static void launch(Context context, int type, String size, String comeFrom,
      long timeFlag) {
    // Adds no flags and sets neither SHOWAD nor CANSHOW_NATIVEAD, so onCreate reads false and true
    // for them. Callers holding a non-Activity Context need a variant that adds
    // FLAG_ACTIVITY_NEW_TASK.
    Intent intent = new Intent(context, FinishGuideActivity.class);
    intent.putExtra(TYPE, type);
    intent.putExtra(SIZE, size);
    intent.putExtra(COME_FROM, comeFrom);
    intent.putExtra("come_start_time", timeFlag);
    context.startActivity(intent);
  }

  public static void launch(Context context, int type, String size, String comeFrom,
      boolean isShowAd, long timeFlag) {
    // NEW_TASK allows a start from a non-Activity Context, and CLEAR_TOP removes activities above
    // an existing instance of this screen in its task.
    Intent intent = new Intent(context, FinishGuideActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(TYPE, type);
    intent.putExtra(SIZE, size);
    intent.putExtra(SHOWAD, isShowAd);
    intent.putExtra(COME_FROM, comeFrom);
    intent.putExtra("come_start_time", timeFlag);
    context.startActivity(intent);
  }

  public static void launch(Context context, int type, String size, String comeFrom,
      boolean isShowAd, long timeFlag, boolean canShowNativeAd) {

    // Same as the previous overload, plus the native-ad flag that onCreate reads into
    // canShowNativeAd.
    Intent intent = new Intent(context, FinishGuideActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(TYPE, type);
    intent.putExtra(SIZE, size);
    intent.putExtra(SHOWAD, isShowAd);
    intent.putExtra(CANSHOW_NATIVEAD, canShowNativeAd);
    intent.putExtra(COME_FROM, comeFrom);
    intent.putExtra("come_start_time", timeFlag);
    context.startActivity(intent);
  }

  @Subscribe public void onAdCloseCheckShortIconEvent(AdCloseCheckShortIconEvent evnet) {
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes 1001 and 1002 each drop their own presenter handler. The permission layout is
    // hidden only when SystemUtils then reports every permission granted.
    if (requestCode == 1002
        || requestCode == 1001) {
      if (requestCode == 1002) {
        mPresenter.removePermissionHandler(1002);
      } else if (requestCode == 1001) {
        mPresenter.removePermissionHandler(1001);
      }
      if (SystemUtils.isAllPermissionGranted(this)) {
        mPermissionLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * The system back key takes the same exit path as the on-screen back arrows.
   */
  @Override public void onBackPressed() {
    isClickToFinish = true;
    onBack();
    finish();
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override public void onResume() {
    super.onResume();
  }

  /**
   * The presenter calls this when a billing view is ready. A null view is ignored. The show event
   * is sent only after addView succeeds, and any exception is printed rather than passed on.
   */
  @Override public void onBillingViewLoaded(View billingView) {
    mMainScrollLinearLayout = (LinearLayout) findViewById(R.id.main_scroll_linerlayout);
    if (billingView != null) {
      try {
        int insertIndex = getBillingInsertCount(mMainScrollLinearLayout);
        mMainScrollLinearLayout.addView(billingView, insertIndex);
        TrackEvent.sendSensitivityEvent(mContext, "IAP_entry_resultpage_show",
            "free_or_paid", CleanToolUtils.getIapFreeOrPaied(mContext));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Shared by the five button-and-entry pairs. Each branch starts its task screen, records the
   * button name and clears comeFrom. finish runs afterwards for every click, including ids that
   * match no branch.
   */
  @Override public void onClick(View view) {
    boolean isFromOutApp = CleanToolUtils.isFromOutApp(comeFrom);
    isClickToFinish = true;
    hashMap.clear();
    hashMap.put("entry", comeFrom);
    hashMap.put("function", from);
    if (view.getId() == R.id.btn_skip || view.getId() == R.id.cl_storage_cleaner) {
      Intent intent = new Intent(mContext, CleanActivity.class);
      // Present only when updateDesInfo(0) produced a random size, which happens only after the
      // clean task has run before.
      if (totalRandomSize > 0) {
        intent.putExtra("random_cleansize", totalRandomSize);
      }
      if (isFromOutApp) {
        intent.putExtra("come_from", "from_out_app");
      } else {
        intent.putExtra("come_from", "from_in_app");
      }
      intent.putExtra("come_start_time", System.currentTimeMillis());
      hashMap.put("button", "clean_junk");
      comeFrom = null;
      startActivity(intent);
    } else if (view.getId() == R.id.btn_skip2 || view.getId() == R.id.cl_memory_boost) {
      if (Preferences.getBoostCounts(mContext) == 0) {
        HiboardUnifiedActivity.launch(mContext, "phone_boost", true,
            isFromOutApp ? "from_out_app" : "from_in_app", System.currentTimeMillis());
      } else {
        long boostTime = Preferences.getBoostTime(this);
        if (System.currentTimeMillis() / 1000 - boostTime > 10 * 60) {
          HiboardUnifiedActivity.launch(mContext, "phone_boost", true,
              isFromOutApp ? "from_out_app" : "from_in_app", System.currentTimeMillis());
        } else {
          HiboardUnifiedActivity.launch(mContext, "phone_boost", true,
              isFromOutApp ? "from_out_app" : "from_in_app", System.currentTimeMillis());
        }
      }
      hashMap.put("button", "boost");
      comeFrom = null;
    } else if (view.getId() == R.id.btn_skip3 || view.getId() == R.id.cl_virus_scan) {

      // Without a network only a toast appears, yet the button is still recorded and the screen
      // still finishes.
      if (NetWorkUtil.isNetworkAvailable(this)) {
        Intent intent = new Intent(this, SimpleCloudScanActivity.class);
        intent.putExtra("FROM", "hiboard_click");
        intent.putExtra("come_start_time", System.currentTimeMillis());
        // needscan is true when no scan was ever counted or the last one was more than 600 s ago;
        // a scan 300 s ago gives false.
        if (Preferences.getSecurityCounts(this) == 0) {
          intent.putExtra("needscan", true);
        } else {
          if (System.currentTimeMillis() / 1000 - Preferences.getSecurityTime(this) > 10 * 60) {
            intent.putExtra("needscan", true);
          } else {
            intent.putExtra("needscan", false);
          }
        }
        intent.putExtra("come_from", isFromOutApp ? "from_out_app" : "from_in_app");
        startActivity(intent);
      } else {
        ToastUtils.show("netWork Error!");
      }
      hashMap.put("button", "security");
      comeFrom = null;
    } else if (view.getId() == R.id.btn_skip4 || view.getId() == R.id.cl_battery_saver) {
      boolean isNeedScan;
      // Same freshness rule for the battery saver: a last run 700 s ago or a count of 0 asks for a
      // scan.
      if (Preferences.getBatteryCounts(this) == 0) {
        isNeedScan = true;
      } else {
        long batteryTime = Preferences.getBatteryTime(this);
        if (System.currentTimeMillis() / 1000 - batteryTime > 10 * 60) {
          isNeedScan = true;
        } else {
          isNeedScan = false;
        }
      }
      Intent intent = new Intent(mContext, HiboardUnifiedActivity.class);
      // Started through mContext with NEW_TASK, unlike the other branches.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("needscan", isNeedScan);
      intent.putExtra("FROM", "battery_saver");
      intent.putExtra("come_from", isFromOutApp ? "from_out_app" : "from_in_app");
      intent.putExtra("come_start_time", System.currentTimeMillis());
      intent.putExtra("random_app_count", randomAppCount);
      mContext.startActivity(intent);
      hashMap.put("button", "saver");
      comeFrom = null;
    } else if (view.getId() == R.id.btn_skip5 || view.getId() == R.id.cl_cpu_cooler) {
      if (Preferences.getCpuCounts(this) == 0) {
        HiboardUnifiedActivity.launch(this, "cpu_cooler", true,
            isFromOutApp ? "from_out_app" : "from_in_app", System.currentTimeMillis());
      } else {
        long cpuTime = Preferences.getCpuTime(this);
        if (System.currentTimeMillis() / 1000 - cpuTime > 10 * 60) {
          HiboardUnifiedActivity.launch(this, "cpu_cooler", true,
              isFromOutApp ? "from_out_app" : "from_in_app", System.currentTimeMillis());
        } else {
          HiboardUnifiedActivity.launch(this, "cpu_cooler", true,
              isFromOutApp ? "from_out_app" : "from_in_app", System.currentTimeMillis());
        }
      }
      hashMap.put("button", "cpu");
      comeFrom = null;
    }

    // Runs for every click, so this screen closes whether or not a target screen was started.
    finish();
  }

  public void disMissAdContainer() {
    // Acts only while the ad layout is visible. The close event is sent only when both fromType
    // and adCloseAction are non-empty, and the content fades in afterwards.
    if (mAdLayout != null && mAdLayout.getVisibility() == View.VISIBLE) {
      if (!TextUtils.isEmpty(fromType) && !TextUtils.isEmpty(adCloseAction)) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("from", fromType);
        hashMap.put("action", adCloseAction);
        TrackEvent.sendSensitivityEvent(this, "result_page_Ad_Close", hashMap);
      }
      mAdLayout.setVisibility(View.GONE);
      showContentAnim();
    }
  }

  private void showContentAnim() {
    mainScrollView.setVisibility(View.VISIBLE);
    // Fades the scroll view from fully transparent to opaque over 500 ms, starting slowly and
    // speeding up.
    ObjectAnimator objectAnimator =
        ObjectAnimator.ofFloat(mainScrollView, "alpha", 0f, 1f);
    objectAnimator.setInterpolator(new AccelerateInterpolator());
    objectAnimator.setDuration(500);
    objectAnimator.start();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Removes every permission handler still held by the presenter and clears any ad views. The
    // unregister pairs with the register in onCreate.
    mPresenter.removeAllPermissionHandler();
    if (adFrame != null && adFrame.getChildCount() > 0) {
      adFrame.removeAllViews();
    }
    EventBus.getDefault().unregister(this);
  }

  public void onBack() {
    // Starts HomeActivity only when ActivityCollector reports none, and resets comeFrom and the
    // application-wide click flag.
    if (!ActivityCollector.isActivityExist(HomeActivity.class)) {
      Intent intent = new Intent(mContext, HomeActivity.class);
      startActivity(intent);
      comeFrom = "";
      CleanApplication.isClickStartClean = false;
    }
  }

  @Override public void finish() {
    super.finish();
    // Every explicit finish call in this class passes through here, and the event is posted only
    // while the evaluation dialog has not been shown.
    if (!Preferences.hasShowEvaluationDialog(this)) {
      EventBus.getDefault().post(new FinishGuideFinishEvent());
    }
  }
}
