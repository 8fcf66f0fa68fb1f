/*
 * Loads the children of a OneDrive folder and keeps only the folders, for the folder picker.
 * startLoadData is called before the request goes out. The success path reuses
 * OneDriveListFilesTask.parse and maps each folder item to a FileCloudInfo. Success or failure is
 * then reported for the same itemId, so the picker can match answers to the folder it asked for.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.content.Context;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.ItemCollectionPage;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.ui.cloud.CloudDataLoadForPickerListener;
import com.valrinor.filemanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subfolders of a OneDrive folder for the folder picker.
 */
public class OneDriveListFoldersTask {
    public final Context mContext;
    public final IOneDriveClient oneDriveClient;
    public final CloudDataLoadForPickerListener mCallback;

    public OneDriveListFoldersTask(Context context, IOneDriveClient oneDriveClient, CloudDataLoadForPickerListener callback) {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.mCallback = callback;
    }

    public void getListFile(final String itemId) {
        mCallback.startLoadData(itemId);
        // Unlike the file listing, no thumbnails are expanded, since the picker shows only names
        // and times.
        oneDriveClient.getDrive().getItems(itemId).getChildren().buildRequest()
                .get(new DefaultCallback<ItemCollectionPage>(mContext) {
                    @Override
                    public void success(ItemCollectionPage page) {
                        List<FileOneDrive> items = OneDriveListFilesTask.parse(page);
                        List<FileInfo> folders = new ArrayList<>();
                        // When parse returns null, the picker still gets successLoadData, with an
                        // empty list.
                        if (items != null) {
                            for (FileOneDrive item : items) {
                                // Only items with a folder facet are kept: children of three files
                                // and two folders yield a list of two.
                                if (item.folder != null) {
                                    FileCloudInfo folder = new FileCloudInfo();
                                    folder.id = item.id;
                                    folder.setName(item.name);
                                    folder.modifyTime = Utils.parseDate(item.lastModifiedDateTime);
                                    folders.add(folder);
                                }
                            }
                        }
                        mCallback.successLoadData(itemId, folders);
                    }

                    @Override
                    public void failure(ClientException error) {
                        super.failure(error);
                        // The SDK's error message is the text the picker receives.
                        mCallback.failLoadData(itemId, error.getMessage());
                    }
                });
    }
}
