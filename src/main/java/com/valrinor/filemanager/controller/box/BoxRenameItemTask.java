/*
 * Renames one Box file or folder as an AsyncTask behind a progress dialog. The new name arrives as
 * the first execute argument. doInBackground picks the folder or file API from the item's runtime
 * type, sends the rename and keeps any failure in exception. onPostExecute reads exception on the
 * UI thread and shows either a success toast with a reload request or a failure toast.
 * onPreExecute clears exception so that each run starts from success.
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

public class BoxRenameItemTask extends AsyncTask<String, Void, Void> {
  public volatile boolean isRunning = false;
  
  public final Context mContext;
  
  public final BoxApiFolder mFolderApi;
  
  public final BoxApiFile mFileApi;
  
  /**
   * The item being renamed; its runtime type decides which API handles the request.
   */
  public BoxItem boxItem;
  
  public final DetailsCloudListener mCallBack;
  
  public ProgressDialog progressDialog;
  
  /**
   * Null after doInBackground means the rename request succeeded.
   */
  public BoxException exception;
  
  public BoxRenameItemTask(Context context, BoxItem item, BoxApiFolder api, BoxApiFile fileApi, DetailsCloudListener callBack) {
    this.mContext = context;
    this.mFolderApi = api;
    this.mFileApi = fileApi;
    this.boxItem = item;
    this.mCallBack = callBack;
  }
  
  private void showDialog() {
    try {
      this.progressDialog = new ProgressDialog(this.mContext);
      this.progressDialog.setMessage(this.mContext.getString(R.string.message_processing));
      this.progressDialog.setCancelable(true);
      // Closing the dialog with back does not cancel the rename, because no cancel listener is
      // set.
      this.progressDialog.show();
    } catch (Exception exception) {}
  }
  
  public void dismissDialog() {
    try {
      if (this.progressDialog != null) {
        if (this.progressDialog.isShowing())
          this.progressDialog.dismiss(); 
        // Nulling the field makes a later dismiss a no-op.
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
  public Void doInBackground(String... params) {
    // execute must receive at least one argument, or this line throws.
    String newName = params[0];
    try {
      if (this.boxItem instanceof BoxFolder) {
        this.mFolderApi.getRenameRequest(this.boxItem.getId(), newName).send();
      } else if (this.boxItem instanceof BoxFile) {
        this.mFileApi.getRenameRequest(this.boxItem.getId(), newName).send();
      } else {
        // An item that is neither BoxFolder nor BoxFile gets a made-up exception, so onPostExecute
        // reports failure instead of a success that never happened.
        this.exception = new BoxException("Rename is not supported for this item type");
      } 
    } catch (BoxException e) {
      this.exception = e;
      e.printStackTrace();
    } 
    return null;
  }
  
  @Override
  public void onPostExecute(Void result) {
    AppLogger.log("onPostExecute");
    this.isRunning = false;
    dismissDialog();
    // tell the user the outcome
    if (this.exception == null) {
      CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.message_rename_success));
      // The reload happens only after a successful rename.
      if (this.mCallBack != null)
        this.mCallBack.shouldReloadData(true); 
    } else {
      CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.message_rename_failed));
    } 
  }
}
