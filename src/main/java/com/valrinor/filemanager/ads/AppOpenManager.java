/*
 * Loads and displays a single app open ad for the whole application, registering itself with the
 * process lifecycle and with per-activity callbacks. Activity start events keep currentActivity up
 * to date unless an ad is showing, and a process ON_START shows an ad when the app comes back on
 * HomeActivity. showAdIfAvailable gates display on four checks: whether an ad is already showing,
 * a minimum interval kept in the static lastTimeShowAd, whether the held ad is fresh, and the
 * background flag. When no fresh ad is held, it starts a load, and the load callback shows the ad
 * at once if the current activity is SplashActivity. After the ad is dismissed or fails to show,
 * the stored listener is told and the next ad is loaded.
 */
package com.valrinor.filemanager.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.ui.splash.SplashActivity;

import debug.log.AppLogger;

import java.util.Arrays;
import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    public static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";
    /**
     * Minimum gap between two app open ads, in milliseconds: 60 * 1000 = 60000, which is one
     * minute.
     */
    public static long TIME_SHOW_AD_SPACE = 60 * 1000;
    /**
     * This is static, so the interval is shared by every instance; it starts at 0, so the first
     * interval check passes.
     */
    public static long lastTimeShowAd;
    public AppOpenAd appOpenAd = null;
    public boolean isLoadingAd = false;
    public boolean isShowingAd = false;

    /**
     * Wall-clock milliseconds when the held ad finished loading, and 0 before any load.
     */
    public long loadTime = 0;
    /**
     * Set true by ON_PAUSE and ON_STOP, and false by ON_CREATE, ON_START and ON_RESUME;
     * showAdIfAvailable will not show while it is true.
     */
    public static boolean wasInBackground = false;

    public static boolean isMainActivity = false;

    public Application myApplication;
    public Activity currentActivity;
    public OnShowAdCompleteListener onShowAdCompleteListener;

    /**
     * Both outcomes clear isLoadingAd, otherwise every later loadAd call would return early.
     */
    public AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
            super.onAppOpenAdFailedToLoad(loadAdError);
            AppLogger.log("onAppOpenAdFailedToLoad :: " + loadAdError.toString());
            isLoadingAd = false;
        }

        @Override
        public void onAppOpenAdLoaded(AppOpenAd ad) {
            super.onAppOpenAdLoaded(ad);
            AppLogger.log("onAppOpenAdLoaded :: ");
            appOpenAd = ad;
            isLoadingAd = false;
            // The stamp read by wasLoadTimeLessThanNHoursAgo to expire the ad after two hours.
            loadTime = (new Date()).getTime();
            // Only on the splash screen is a just-loaded ad shown immediately, with the listener
            // last passed to showAdIfAvailable.
            if (currentActivity instanceof SplashActivity) {
                showAdIfAvailable(currentActivity, onShowAdCompleteListener);
            }
        }
    };

    /**
     * Both outcomes drop the used ad, clear isShowingAd, notify the listener and start loading the
     * next ad against the current activity.
     */
    public FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            AppLogger.log("onAdDismissedFullScreenContent :: " + "Listener" + onShowAdCompleteListener);
            appOpenAd = null;
            isShowingAd = false;
            onShowAdCompleteListener.onShowAdComplete();
            loadAd(currentActivity);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            appOpenAd = null;
            isShowingAd = false;
            onShowAdCompleteListener.onShowAdComplete();
            loadAd(currentActivity);
        }
    };

    /**
     * The test device configuration is set before anything can request an ad, and then both the
     * process lifecycle and the application's activity callbacks are observed.
     */
    public AppOpenManager(Application myApplication) {
        requestDeviceTest();
        isMainActivity = false;
        this.myApplication = myApplication;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.myApplication.registerActivityLifecycleCallbacks(this);
    }

    public boolean isShowingAd() {
        return isShowingAd;
    }

    private boolean isAdAvailable() {
        // An ad counts as available only if one is held and it was loaded less than 2 hours ago.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(2);
    }

    private void loadAd(Context context) {
        // Returns while a load is in flight or a fresh ad is held, so at most one request runs at
        // a time.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        if (context == null) {
            return;
        }
        AppLogger.log("loadAd App open:: ");
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        // The ad unit ID is read from the app's string resources.
        String ID = myApplication.getString(R.string.ad_open_app);
        // Uses the application context and portrait orientation; the result arrives in
        // appOpenAdLoadCallback.
        AppOpenAd.load(
                myApplication, ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback);
    }

    /**
     * Overload with a listener that does nothing, used when the app returns to the foreground.
     */
    private void showAdIfAvailable(final Activity activity) {
        showAdIfAvailable(
                activity,
                new OnShowAdCompleteListener() {
                    @Override
                    public void onShowAdComplete() {

                    }
                });
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded at 1,000,000 and checked at 7,000,000 gives 6,000,000 ms, which is
        // under 2 * 3,600,000 = 7,200,000, so it is still fresh. At 8,300,000 the gap is 7,300,000
        // and the ad expires.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLogger.log("onActivityStarted :: " + activity.getLocalClassName());
        // While an ad is showing, the previous activity is kept as currentActivity instead of
        // being replaced by whichever activity starts.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLogger.log("onActivityStopped");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLogger.log("onActivityPaused");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLogger.log("onActivityDestroyed");
        // Dropping the held ad here means a new load is needed after any activity is destroyed.
        currentActivity = null;
        appOpenAd = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        AppLogger.log("onCreate");
        wasInBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        AppLogger.log("ON_START");
        wasInBackground = false;
        // On a return to the foreground, only HomeActivity triggers an ad.
        if (currentActivity instanceof HomeActivity) {
            showAdIfAvailable(currentActivity);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        isShowingAd = false;
        wasInBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        isShowingAd = false;
        wasInBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        wasInBackground = false;
    }

    private void requestDeviceTest() {
        // Applies the test device IDs globally through MobileAds before any request is built.
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList("TEST_DEVICE_ID_PLACEHOLDER")).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public void showAdIfAvailable(final Activity activity,
                                  OnShowAdCompleteListener
                                          onShowAdCompleteListener) {
        AppLogger.log("showAdIfAvailable :: " + activity.getLocalClassName());
        // These are stored before the checks, so a load started below can later show the ad on
        // this activity with this listener from the load callback.
        this.currentActivity = activity;
        this.onShowAdCompleteListener = onShowAdCompleteListener;

        if (isShowingAd) {
            AppLogger.log("The app open ad is already showing.");
            return;
        }
        // Keep a minimum interval between two app open ads
        if (System.currentTimeMillis() - lastTimeShowAd < TIME_SHOW_AD_SPACE) {
            AppLogger.log("The app open ad now show with space time.");
            return;
        }
        // With no fresh ad, a load starts and the call ends; showing happens on a later call, or
        // from the load callback on the splash screen.
        if (!isAdAvailable()) {
            loadAd(activity);
            return;
        }
        AppLogger.log("Will show ad. :: " + wasInBackground);
        // While paused or stopped, the loaded ad is kept for a later call.
        if (wasInBackground) {
            return;
        }
        // The flag and timestamp are set before show, so repeat calls are rejected and the
        // interval counts from now.
        isShowingAd = true;
        lastTimeShowAd = System.currentTimeMillis();
        appOpenAd.show(activity, fullScreenContentCallback);
    }
}
