/*
 * Holds the boost whitelist for the screen and keeps it in step with the stored set under
 * Preferences.BOOST_WHITE_LIST. The constructor seeds whiteListPkgs from storage. loadAllApps
 * reads installed apps on the app's thread pool, sorts them by getpriority against the whitelist,
 * and posts them to the UI. onWhiteListChanged updates the list and storage together, so
 * getWhiteListPkgs reflects every switch the user has flipped.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.boost;

import android.content.Context;
import android.text.TextUtils;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.mvp.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BoostWhiteListPresenter implements BoostWhiteListContract.Presenter {

    /**
     * List copy of the stored set; both the adapter and the activity's result count read it.
     */
    public List<String> whiteListPkgs = new ArrayList<>();
    public BoostWhiteListContract.UI ui;
    public Context context;

    public BoostWhiteListPresenter(Context context,BoostWhiteListContract.UI ui){
        this.context = context;
        this.ui = ui;
        whiteListPkgs.addAll(Preferences.getWhiteList(context, Preferences.BOOST_WHITE_LIST));
    }

    private void addWhiteListToDb(String packageName) {
        if (TextUtils.isEmpty(packageName)){return;}
        // Read, change, write back: the stored set is fetched fresh on each edit rather than
        // rebuilt from whiteListPkgs.
        Set<String> packages = Preferences.getWhiteList(context, Preferences.BOOST_WHITE_LIST);
        packages.add(packageName);
        Preferences.setWhiteList(context, Preferences.BOOST_WHITE_LIST, packages);
    }

    private void removeWhiteListInDb(String packageName) {
        if (TextUtils.isEmpty(packageName)){return;}
        Set<String> packages = Preferences.getWhiteList(context, Preferences.BOOST_WHITE_LIST);
        packages.remove(packageName);
        Preferences.setWhiteList(context, Preferences.BOOST_WHITE_LIST, packages);
    }

    public List<String> getWhiteListPkgs(){
        return whiteListPkgs;
    }

    @Override
    public void loadAllApps() {
        CleanApplication.getInstance().providerThreadPools().execute(this::loadAllAppsBoostWhiteListPresenter);
    }

    public void loadAllAppsBoostWhiteListPresenter(){
        List<AppInfo> allInstallApps = CleanToolUtils.getAllInstallApps(context);
        // Sorting is skipped for an empty whitelist, which keeps the order getAllInstallApps
        // returned.
        if (whiteListPkgs != null && whiteListPkgs.size() > 0){
            sortList(allInstallApps , whiteListPkgs);
        }

        if (allInstallApps != null) {
            // post runs the callback on the main thread, where the activity can touch views and
            // the adapter. A null app list delivers nothing, and the spinner stays.
            ui.providView().post(() -> ui.onAppsLoaded(allInstallApps));
        }
    }

    private void sortList(List<AppInfo> allList, List<String> whiteList){
        if(allList != null){
            // Sorts ascending by getpriority; for example, values 0, 1, 0 sort to 0, 0, 1.
            // Collections.sort is stable, so apps with equal values keep their load order.
            Collections.sort(allList, (t1, t2) -> t1.getpriority(whiteList) - t2.getpriority(whiteList));
        }
    }

    @Override
    public void onWhiteListChanged(String pkgName, boolean addWhiteList) {
        if (TextUtils.isEmpty(pkgName)){return;}
        if (addWhiteList){
            // The contains checks make repeated events do nothing, so the list never holds a
            // package twice and storage is not rewritten needlessly.
            if (!whiteListPkgs.contains(pkgName)){
                whiteListPkgs.add(pkgName);
                addWhiteListToDb(pkgName);
            }
        }else {
            if (whiteListPkgs.contains(pkgName)){
                whiteListPkgs.remove(pkgName);
                removeWhiteListInDb(pkgName);
            }
        }
    }
}
