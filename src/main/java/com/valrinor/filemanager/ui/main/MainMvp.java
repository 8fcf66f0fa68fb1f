/*
 * Declares the view callbacks a presenter uses to drive the main screens: showing and closing
 * loading, handing over file lists for home and recent-file groups, passing count results and
 * opening the junk cleaner with parsed data.
 */
package com.valrinor.filemanager.ui.main;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.api.CleanerObject;
import com.valrinor.filemanager.ui.base.MvpView;
import com.valrinor.filemanager.ui.main.home.HomePresenter;

import java.util.HashMap;
import java.util.List;

public interface MainMvp extends MvpView {
    void showLoading();

    void closeLoading();

    void refreshList (String refreshStatus, List<FileInfo> list);

    void onCountEvent(HomePresenter.CountObject value);

    void setListFileHome (List<FileInfo> listFileHome, List<FileInfo> listFileInfoTypes);

    void setDataRecentFile(HashMap<String, List<FileInfo>> familyHashMap, List<String> familyListTitle);

    void openJunkCleanerMaster(CleanerObject cleanerObject);
}
