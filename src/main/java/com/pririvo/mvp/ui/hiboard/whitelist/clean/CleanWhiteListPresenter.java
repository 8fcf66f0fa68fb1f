package com.pririvo.mvp.ui.hiboard.whitelist.clean;

import android.content.Context;

import com.pririvo.CleanApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads clean whitelist entries on the shared thread pool and hands them to the UI.
 */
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
            // Posting through the view delivers the list on the main thread. An empty list makes
            // the UI show its empty panel.
            mUI.providView().post(() -> mUI.onWhitelistLoaded(listBeanList));
        });
    }

    @Override
    public void removeCheanWhiteApp(CleanWhiteListBean bean) {
    }

    @Override
    public void removeAll() {
    }
}
