/*
 * Pairs the clean whitelist screen with its presenter. The presenter loads and removes entries,
 * while the UI receives the list and supplies a view whose post carries results to the main
 * thread.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.clean;

import android.view.View;

import java.util.List;

public interface CleanWhiteListContract {
    interface UI{
        void onWhitelistLoaded(List<CleanWhiteListBean> list);
        View providView();
    }

    interface Presenter{
        void loadCleanWhiteApps();
        void removeCheanWhiteApp(CleanWhiteListBean bean);
        void removeAll();
    }
}
