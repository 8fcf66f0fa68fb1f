/*
 * Pairs the boost whitelist screen with its presenter. The presenter loads apps and records switch
 * changes, while the UI receives the list and supplies a view whose post carries results to the
 * main thread.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.boost;

import android.view.View;

import com.pririvo.mvp.model.entity.AppInfo;

import java.util.List;

public interface BoostWhiteListContract {
    interface UI{
        void onAppsLoaded(List<AppInfo> appInfoList);
        View providView();
    }

    interface Presenter{
        void loadAllApps();
        void onWhiteListChanged(String pkgName,boolean addWhiteList);
    }
}
