/*
 * Sets out three roles for the clean screen. CleanActivity implements UI, receives scan progress,
 * completion and errors, and starts the clean. It starts Presenter and terminates it in onDestroy.
 * Model supplies the junk groups, the checked paths and whether any are checked, and stores the
 * size and package passed to setRandomShamData and setShamPkgName.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.contract;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;

import java.util.List;
import java.util.Set;

public interface CleanContract {

    interface UI {

        void attachPresenter(Presenter presenter);

        void setSupportActionBar();

        void setUpComponents(RecyclerView.Adapter adapter);

        void terminate();

        Activity getContext();

        /**
         * Receives the checked paths and their total size. CleanActivity stores both and completes
         * the clean after the row animation.
         */
        void startCleanDelay(Set<String> path, long total);

        void onErrorHappenedWhenScan();

        void refreshDisplay(long total, boolean isEmpty, long startTime, String path);

        void onCompletedScanJunk(long total);

        void onStartScan();

        void disableAnimation();
    }


    interface Presenter {

        void start();

        void startCleanDelay(String comeFrom);

        void showWhiteLitsDialog(JunkGroup junkGroup, SizeSelector sizeSelector);

        void terminate();
    }

    interface Model {

        List<JunkGroup> prepareGroups();

        boolean hasCheckedFiles();

        void terminate();

        Set<String> getCheckedPath();

        void start();

        void setRandomShamData(long size);

        long getRandomShamData();

        void setShamPkgName(String pkgName);

        String getShamPkgName();

    }
}
