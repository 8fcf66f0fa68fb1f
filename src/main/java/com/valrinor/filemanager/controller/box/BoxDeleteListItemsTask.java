/*
 * Deletes a list of Box items as an AsyncTask behind a progress dialog. doInBackground walks the
 * list on a worker thread. It sends a folder delete for BoxFolder items and a file delete for
 * BoxFile items, and keeps the first BoxException in the exception field. onPostExecute then
 * toasts success or failure and always asks the callback to reload. onPreExecute clears the
 * exception first, so the field reflects only the current run.
 */
package com.valrinor.filemanager.controller.box;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;

import debug.log.AppLogger;

import java.util.List;

public class BoxDeleteListItemsTask extends AsyncTask<String, Void, Void> {
  public volatile boolean isRunning = false;
  
  public final Context mContext;
  
  public final BoxApiFolder mFolderApi;
  
  public final BoxApiFile mFileApi;
  
  public final DetailsCloudListener mCallBack;
  
  public ProgressDialog progressDialog;
  
  public List<BoxItem> listItems;
  
  /**
   * Holds the failure that ended the loop; null after a run means every request was sent without
   * error.
   */
  public Exception exception;
  
  public BoxDeleteListItemsTask(Context context, BoxApiFolder api, BoxApiFile fileApi, List<BoxItem> listItems, DetailsCloudListener callBack) {
    this.mContext = context;
    this.mFolderApi = api;
    this.mFileApi = fileApi;
    this.mCallBack = callBack;
    this.listItems = listItems;
  }
  
  private void showDialog() {
    try {
      this.progressDialog = new ProgressDialog(this.mContext);
      this.progressDialog.setMessage(this.mContext.getString(R.string.lbl_loading_data));
      this.progressDialog.setCancelable(true);
      // Back can close this dialog without stopping the deletes, since no cancel listener is set.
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
    this.exception = null;
    showDialog();
  }
  
  @Override
  public Void doInBackground(String... args) {
    // The try wraps the whole loop, so the first failure stops it. For example, with items A, B
    // and C where B fails, A is deleted and C is never attempted.
    try {
      for (BoxItem item : this.listItems) {
        if (item instanceof BoxFolder) {
          this.mFolderApi.getDeleteRequest(item.getId()).send();
          // Skips the file check for folders that were just handled.
          continue;
        } 
        // Items that are neither a folder nor a file are passed over with no request and no error.
        if (item instanceof BoxFile) {
          this.mFileApi.getDeleteRequest(item.getId()).send();
        } 
      } 
    } catch (BoxException e) {
      this.exception = e;
      AppLogger.logException(e);
    } 
    return null;
  }
  
  @Override
  public void onPostExecute(Void result) {
    super.onPostExecute(result);
    AppLogger.log("onPostExecute");
    this.isRunning = false;
    dismissDialog();
    // tell the user the outcome
    if (this.exception == null) {
      CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.txt_delete_success));
    } else {
      CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.message_delete_failed));
    } 
    // The reload runs even on failure, because items before the failing one were already removed.
    if (this.mCallBack != null)
      this.mCallBack.shouldReloadData(true); 
  }
}
