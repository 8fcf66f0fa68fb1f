/*
 * Contract for a cloud file-list screen. Each per-provider refresh method takes that SDK's own
 * listing type (Drive File, Dropbox Metadata, FileOneDrive, BoxItem) along with the folder and any
 * paging or previous-folder value. The shared methods cover bundle-driven updates, the grid/list
 * mode, redrawing, a reload flag and back handling.
 */
package com.valrinor.filemanager.ui.cloud;

import android.os.Bundle;

import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;

import java.util.List;

public interface DetailsCloudListener {
    void refreshListFileGoogleDrive(String folderId, String nextPageToken, List<File> files);

    void refreshListFileDropBoxCloud(String folderPath, List<Metadata> listMetaData);

    void refreshListFileOneDrive(String curFolderId, String prevFolderId, List<FileOneDrive> fileCloudInfo);

    void refreshListFileBoxCloud(String folderPath, List<BoxItem> listBoxItem);

    void updateFileList(Bundle data);

    void changeViewType(boolean isCheckedGridView);

    void notifyDataSetChangedAdapter();

    void shouldReloadData(boolean shouldReload);

    /**
     * DetailsCloudActivity treats true as leave to close and false as the end of the back press.
     */
    boolean onBackPressed();
}
