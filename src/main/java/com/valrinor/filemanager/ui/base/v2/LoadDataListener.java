/*
 * Callbacks a loader reports through: loading started, data loaded fresh or from cache, an extra
 * page of entries, or failure with a message.
 */
package com.valrinor.filemanager.ui.base.v2;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import java.util.List;

public interface LoadDataListener {

    public void onStartLoadingData();

    public void onLoadedData();

    public void onLoadededDataFromCache();

    public void onLoadedMoreData(List<FileInfo> listData);

    public void onLoadedDataFail(String errorMessage);


}
