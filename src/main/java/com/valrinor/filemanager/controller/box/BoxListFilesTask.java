/*
 * Loads the children of one Box folder as an AsyncTask with a loading dialog and hands them to the
 * details callback. doInBackground requests the folder's items with only the name and modified_at
 * fields. It copies the result into a list on a worker thread and returns it. onPostExecute
 * dismisses the dialog and passes the folder id and list to refreshListFileBoxCloud. A failed
 * request yields null rather than an empty list, so the callback can tell an error from an empty
 * folder.
 */
package com.valrinor.filemanager.controller.box;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class BoxListFilesTask extends AsyncTask<Void, Void, List<BoxItem>> {
  public volatile boolean isRunning = false;
  
  public final Context mContext;
  
  /**
   * Id of the folder whose children are listed; it is also passed back to the callback so the
   * result can be matched to it.
   */
  public final String mFolderId;
  
  public final BoxApiFolder mFolderApi;
  
  public final DetailsCloudListener mCallBack;
  
  public ProgressDialog progressDialog;
  
  public BoxListFilesTask(Context context, String id, BoxApiFolder api, DetailsCloudListener callBack) {
    this.mContext = context;
    this.mFolderId = id;
    this.mFolderApi = api;
    this.mCallBack = callBack;
  }
  
  private void showDialog() {
    try {
      this.progressDialog = new ProgressDialog(this.mContext);
      this.progressDialog.setMessage(this.mContext.getString(R.string.lbl_loading_data));
      this.progressDialog.setCancelable(true);
      this.progressDialog.show();
    } catch (Exception exception) {}
  }
  
  public void dismissDialog() {
    try {
      if (this.progressDialog != null) {
        if (this.progressDialog.isShowing())
          this.progressDialog.dismiss(); 
        this.progressDialog = null;
      } 
    } catch (Exception e) {
      AppLogger.logException(e);
    } 
  }
  
  public boolean isRunning() {
    return this.isRunning;
  }
  
  @Override
  public void onCancelled() {
    super.onCancelled();
    AppLogger.log("onCancelled");
    dismissDialog();
    this.isRunning = false;
  }
  
  @Override
  public void onPreExecute() {
    super.onPreExecute();
    this.isRunning = true;
    showDialog();
  }
  
  @Override
  public List<BoxItem> doInBackground(Void... args) {
    List<BoxItem> listBoxItems = new ArrayList<>();
    try {
      // Limits the response to name and modified_at; any other item property a consumer needs has
      // to be added to this array.
      BoxIteratorItems itemsRequest = this.mFolderApi.getItemsRequest(this.mFolderId).setFields(new String[] { "name", "modified_at" }).send();
      // Reading every item here keeps that work on the worker thread, so onPostExecute receives a
      // plain list.
      for (BoxItem item : itemsRequest)
        listBoxItems.add(item); 
    } catch (BoxException e) {
      AppLogger.logException(e);
      // Null, not an empty list, marks failure for the callback.
      listBoxItems = null;
    } 
    return listBoxItems;
  }
  
  @Override
  public void onPostExecute(List<BoxItem> result) {
    super.onPostExecute(result);
    AppLogger.log("onPostExecute");
    this.isRunning = false;
    dismissDialog();
    // Receives null when the request failed.
    if (this.mCallBack != null)
      this.mCallBack.refreshListFileBoxCloud(this.mFolderId, result); 
  }
}
