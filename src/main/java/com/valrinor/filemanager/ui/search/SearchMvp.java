/*
 * Declares search-view operations on top of MvpView: replacing the search data, setting the shown
 * files, and showing or hiding loading.
 */
package com.valrinor.filemanager.ui.search;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.MvpView;

import java.util.List;

public interface SearchMvp extends MvpView {
    void updateListDataSearch(List<FileInfo> listFileCache);

    void setListDataViews(List<FileInfo> listFiles);

    void showLoading();

    void hideLoading();
}
