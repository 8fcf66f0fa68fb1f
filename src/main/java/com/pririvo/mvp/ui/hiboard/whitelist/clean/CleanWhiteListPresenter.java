/*
 * Works on the stored package set under Preferences.CLEAN_WHITE_LIST. loadCleanWhiteApps runs on
 * the app's thread pool: it turns each stored package name into a bean with a label and icon from
 * PackageManager, then posts the list to the UI. The removal methods rewrite the stored set.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CleanWhiteListPresenter implements CleanWhiteListContract.Presenter {

    public Context context;
    public CleanWhiteListContract.UI mUI;

    public CleanWhiteListPresenter(Context context,CleanWhiteListContract.UI UI){
        this.context = context;
        mUI = UI;
    }


    @Override
    public void loadCleanWhiteApps() {
        CleanApplication.getInstance().providerThreadPools().execute(() -> {
            List<CleanWhiteListBean> listBeanList = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            // Packages whose lookup fails are left out of the list but stay in storage; only the
            // remove methods change the stored set.
            for (String pkg : Preferences.getWhiteList(context, Preferences.CLEAN_WHITE_LIST)) {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    listBeanList.add(new CleanWhiteListBean(pkg, info.loadLabel(pm).toString(), info.loadIcon(pm)));
                } catch (PackageManager.NameNotFoundException e) {
                    // An app removed since it was whitelisted has no junk left to keep.
                }
            }
            // Posted even when the list is empty, so the UI can hide its spinner and show the
            // empty layout.
            mUI.providView().post(() -> mUI.onWhitelistLoaded(listBeanList));
        });
    }

    @Override
    public void removeCheanWhiteApp(CleanWhiteListBean bean) {
        // Read, change, write back, matched by package name; a name that is not in the set leaves
        // the set unchanged.
        Set<String> packages = Preferences.getWhiteList(context, Preferences.CLEAN_WHITE_LIST);
        packages.remove(bean.getPkgName());
        Preferences.setWhiteList(context, Preferences.CLEAN_WHITE_LIST, packages);
    }

    @Override
    public void removeAll() {
        // Stores an empty set without reading the old one, since nothing is kept.
        Preferences.setWhiteList(context, Preferences.CLEAN_WHITE_LIST, new HashSet<String>());
    }
}
