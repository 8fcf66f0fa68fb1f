/*
 * Lists the subfolders of one Box folder for a folder picker, as an AsyncTask with no dialog.
 * onPreExecute tells the picker callback that loading of this folder id has started.
 * doInBackground fetches all items of the folder on a worker thread. onPostExecute keeps only
 * BoxFolder entries and turns each into a FileCloudInfo with id, name and modify time. It reports
 * the resulting list through successLoadData, and a failed fetch is reported as an empty list.
 */
package com.valrinor.filemanager.controller.box;

import android.content.Context;
import android.os.AsyncTask;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.CloudDataLoadForPickerListener;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class BoxListFoldersTask extends AsyncTask<Void, Void, List<BoxItem>> {
  public volatile boolean isRunning = false;
  
  public final Context mContext;
  
  public final String mFolderId;
  
  public final BoxApiFolder mFolderApi;
  
  public final CloudDataLoadForPickerListener mCallBack;
  
  public BoxListFoldersTask(Context context, String folderId, BoxApiFolder api, CloudDataLoadForPickerListener callback) {
    this.mContext = context;
    this.mFolderId = folderId;
    this.mFolderApi = api;
    this.mCallBack = callback;
  }
  
  public boolean isRunning() {
    return this.isRunning;
  }
  
  @Override
  public void onCancelled() {
    super.onCancelled();
    AppLogger.log("onCancelled");
    this.isRunning = false;
  }
  
  @Override
  public void onPreExecute() {
    super.onPreExecute();
    this.isRunning = true;
    // The callback is called here without a check, so a non-null callback is required.
    this.mCallBack.startLoadData(this.mFolderId);
  }
  
  @Override
  public List<BoxItem> doInBackground(Void... args) {
    List<BoxItem> listBoxItems = new ArrayList<>();
    try {
      BoxIteratorItems itemsRequest = this.mFolderApi.getItemsRequest(this.mFolderId).send();
      for (BoxItem item : itemsRequest)
        listBoxItems.add(item); 
    } catch (BoxException e) {
      AppLogger.logException(e);
      // Null tells onPostExecute that the fetch failed, and it then reports an empty list.
      listBoxItems = null;
    } 
    return listBoxItems;
  }
  
  @Override
  public void onPostExecute(List<BoxItem> result) {
    super.onPostExecute(result);
    AppLogger.log("onPostExecute");
    this.isRunning = false;
    List<FileInfo> listBoxFolders = new ArrayList<>();
    // result is null when loading failed
    if (result != null) {
      for (BoxItem item : result) {
        // Non-folder items are dropped from the result.
        if (item instanceof BoxFolder) {
          FileCloudInfo fileInfo = new FileCloudInfo();
          fileInfo.id = item.getId();
          fileInfo.setName(item.getName());
          try {
            // If the modified date is missing or unreadable, the exception is logged and the
            // folder is still added, with modifyTime left unset.
            fileInfo.modifyTime = item.getModifiedAt().getTime();
          } catch (Exception e) {
            AppLogger.logException(e);
          } 
          listBoxFolders.add(fileInfo);
        } 
      } 
    } 
    // The same folder id given to startLoadData is echoed back with the result.
    if (this.mCallBack != null)
      this.mCallBack.successLoadData(this.mFolderId, listBoxFolders); 
  }
}
