/*
 * View-side callbacks: switch to a path, show loading, show a loaded or appended list of entries,
 * or show an error message.
 */
package com.valrinor.filemanager.ui.base.v2;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

public interface OnDataViewListener {
    void updateContentView(String path);
    void showDataLoadingView();
    void showDataLoadedView(List<FileInfo> listData);
    void showMoreDataLoadedView(List<FileInfo> listData);
    void showDataFailedView(String errorMessage);
}
