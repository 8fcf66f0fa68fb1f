package com.valrinor.filemanager;

import android.app.Application;
import android.content.Context;

import com.common.lib.appusage.AppUseInfo;
import com.common.lib.config.GlobalConfig;
import com.common.lib.statistical.StatisticalManager;
import com.common.lib.statistical.facebook.FacebookEvent;
import com.common.lib.statistical.firebase.FirebaseEvent;
import com.pririvo.CleanApplication;
import com.valrinor.filemanager.ads.AppOpenManager;

/**
 * The app's Application: starts the in-house SDK, its event back ends and usage counters, the
 * cleaner's start-up (CleanApplication, which asks its host to call onCreate) and the app open ads.
 */
public class DocumentsApplication extends Application {

    private static DocumentsApplication sInstance;
    private AppOpenManager mAppOpenManager;

    public static DocumentsApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public AppOpenManager getAppOpenManager() {
        return mAppOpenManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        GlobalConfig.getInstance().init(this);
        StatisticalManager.getInstance().addEventAble(FirebaseEvent.getInstance());
        StatisticalManager.getInstance().addEventAble(FacebookEvent.getInstance());
        AppUseInfo.getInstance().init();
        new CleanApplication().onCreate(this);
        mAppOpenManager = new AppOpenManager(this);
    }
}
