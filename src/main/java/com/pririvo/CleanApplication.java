/*
 * Bootstraps app-wide behaviour from a host Application. onCreate does several things: it stores
 * the context and singleton in static fields, starts the notification service, updates the
 * install-day counter, and counts resumed activities through lifecycle callbacks. It also
 * registers battery, time-tick and package-change listeners. The other static flags and getters
 * read this shared state. getInstance and getContext return null until onCreate has run, so
 * onCreate must be called before anything else here.
 */
package com.pririvo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.pririvo.app.ActivityLifecycleCallbacksImpl;
import com.pririvo.app.event.AppUninstallEvent;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.receiver.BatteryListener;
import com.pririvo.mvp.service.TimeTickerReceiver;
import com.pririvo.mvp.service.UnInstallService;
import com.pririvo.mvp.ui.activity.RemindActivity;
import com.pririvo.mvp.ui.notification.NotificationContract;
import com.pririvo.mvp.ui.notification.NotificationPresenter;
import com.pririvo.mvp.ui.notification.NotificationUiService;
import com.common.lib.app.AppsManager;
import com.common.lib.app.Callback;
import com.common.lib.app.PackageFilter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class CleanApplication {

    /**
     * Set in onCreate. getNotificationPresenter dereferences it, so it throws if called earlier.
     */
    public static CleanApplication cleanApplication;
    public static Context sContext;
    public Executor mExecutor;
    public static boolean isStartActivitylive = false;
    public static boolean isClickStartClean = false;
    public static boolean isRemindActivityShow = false;
    public static long lastOpenScreenTime = 0;
    public static  boolean isHiBoardBatteryActivity=false;
    /**
     * One presenter instance is shared by the battery listener and by callers of
     * getNotificationPresenter.
     */
    public final NotificationContract.Presenter mPresenter = new NotificationPresenter();

    public static boolean isScreenOpen = true;

    public static boolean isIsScreenOpen() {
        return isScreenOpen;
    }


    public static long getLastOpenScreenTime() {
        return lastOpenScreenTime;
    }

    public static CleanApplication getInstance() {
        return cleanApplication;
    }
    public static Context getContext() {
        return sContext;
    }

    /**
     * Goes up on every resume and down on every pause, so it counts activities that are resumed
     * but not yet paused. onCreate resets it to 0.
     */
    public static int mActivityCount;

    /**
     * Cleared while RemindActivity is resumed, and set again when it pauses or is destroyed.
     */
    public static boolean mRemindActivityIsNotShow=true;

    /**
     * Postfix increment returns the old value: with a count of 0 this returns 0 and leaves 1.
     */
    public static int countPlus() {
        return mActivityCount++;
    }

    public static int countMinus() {
        return mActivityCount--;
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    /**
     * True while at least one activity is resumed, for example after one resume and no pause.
     */
    public boolean isAppForeground() {
        boolean ish = mActivityCount != 0;
        Log.d("CleanApp", "isAppForeground: ="+ish);
        return mActivityCount != 0;
    }
    public boolean ismRemindActivityIsNotShow() {
        return mRemindActivityIsNotShow;
    }

    /**
     * sContext and cleanApplication are assigned first because initLiveService,
     * updateInstalledDays and the battery listener all read sContext or getContext.
     */
    public void onCreate(final Application application) {
        sContext = application;
        cleanApplication = this;
        initLiveService(application);
        initPrivacyPolicy();
        updateInstalledDays();
        mActivityCount = 0;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl(){
            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                countPlus();
                // Compares exact class names, so a subclass of RemindActivity would not match.
                if(activity.getClass().getName().equals(RemindActivity.class.getName())){
                    mRemindActivityIsNotShow=false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                countMinus();
                if(activity.getClass().getName().equals(RemindActivity.class.getName())){
                    mRemindActivityIsNotShow=true;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if(activity.getClass().getName().equals(RemindActivity.class.getName())){
                    mRemindActivityIsNotShow=true;
                }
            }
        });

        initBatteryListener(mPresenter);//充电监听Receiver
        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, so it is
        // registered here instead of in the manifest.
        application.registerReceiver(new TimeTickerReceiver(),new IntentFilter(Intent.ACTION_TIME_TICK));
        AppsManager.getInstance().registerCallback(new Callback() {
            @Override
            public void onAppAdd(String pkgName, PackageInfo packageInfo) {
                Log.e("AppsWatcher","onAppAdd: 1111111" +pkgName);
                //安装
            }

            @Override
            public void onAppRemove(String pkgName, PackageInfo packageInfo) {
                Log.e("AppsWatcher","onAppRemove: 11111");
                // The event is posted before the orientation check, so subscribers hear about
                // every removal. The notification path runs only in portrait.
                EventBus.getDefault().post(new AppUninstallEvent(pkgName));
                if (application.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                    return;
                }
                Context context=getContext();
                // 弹出通知栏

                Intent intent = new Intent(context, UnInstallService.class);
                intent.putExtra("IS_UNINSTALL_ACTION", true);
                // The package extra is left out when the name is null or empty.
                if (!TextUtils.isEmpty(pkgName)) {
                    intent.putExtra("remove_pkg", pkgName);
                }
                NotificationUiService.deliverService(context, intent);
                // Records the uninstall time in milliseconds as the cooldown reference.
                Preferences.updateUninstallCdTime(context, System.currentTimeMillis());
                //卸载
            }

            @Override
            public void onAppUpdate(String pkgName, PackageInfo packageInfo) {

                Log.e("AppsWatcher","onAppUpdate: 1111111111");
                //更新
            }
        }, new PackageFilter() {
            @Override
            public boolean isFilter(String pkgName, PackageInfo packageInfo) {
                // Returns true for every package, whatever its name.
                return true;
            }
        });
    }

    private void initLiveService(Context context) {
        // Uses sContext rather than the parameter, so it depends on onCreate having set sContext
        // first.
        NotificationUiService.start(sContext, "show");
    }

    private void updateInstalledDays() {
        // On the first activation, this records the install time and stores day code 0. Otherwise
        // the day code is the whole number of days since install. The subtraction treats the
        // stored install time as seconds: for example, 200000 seconds later gives 200000 / 86400 =
        // 2, because integer division truncates.
        if (Preferences.IsFirstActive(sContext)) {
            Preferences.setFirstActive(sContext);
            Preferences.setInstalledTime(sContext);
            Preferences.updateLastCheckoutTime(sContext);
            Preferences.updateDayCode(sContext, 0);

        } else {
            long now = System.currentTimeMillis() / 1000;
            int days = (int) ((now - Preferences.getInstalledTime(sContext)) / 86400);
            Preferences.updateDayCode(sContext, days);
        }
    }

    //充电
    private void initBatteryListener(final NotificationContract.Presenter presenter) {
        BatteryListener mBatteryListener = new BatteryListener(CleanApplication.getContext());
        // Only a power connection does anything: it asks the shared presenter to react to
        // charging. The other states are ignored.
        mBatteryListener.register(new BatteryListener.BatteryStateListener() {
            @Override
            public void onStateChanged() {

            }

            @Override
            public void onStatePowerConnected() {
                presenter.onChargingConnected(CleanApplication.getContext());
            }

            @Override
            public void onStatePowerDisconnected() {

            }

            @Override
            public void onStateOkay() {

            }

            @Override
            public void onStateLow() {

            }
        });
    }

    private void initPrivacyPolicy() {

    }



    public static NotificationContract.Presenter getNotificationPresenter() {
        return getInstance().mPresenter;
    }

    /**
     * Creates a cached thread pool lazily. The method is synchronized so that concurrent first
     * callers share one pool.
     */
    public synchronized Executor providerThreadPools() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
        return mExecutor;
    }
}
