/*
 * Callbacks from the search list to its host: a row click with its adapter position, and each
 * filter result list.
 */
package com.valrinor.filemanager.ui.search;

import android.view.View;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

public interface ItemSearchListener {
    void onItemClickSearch(View view, int position);

    void onResultListData(List<FileInfo> listData);
}
