/*
 * Creates one named folder inside a given Box parent folder as an AsyncTask behind a progress
 * dialog. The folder name arrives as the first execute argument. doInBackground sends the create
 * request on a worker thread and keeps any BoxException in the field e. onPostExecute reads e on
 * the UI thread and shows either a success toast with a reload request or a failure toast.
 */
package com.valrinor.filemanager.controller.box;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;

import debug.log.AppLogger;

public class BoxCreateFolderTask extends AsyncTask<String, Void, Void> {
  public volatile boolean isRunning = false;
  
  public final Context mContext;
  
  /**
   * Id of the parent folder that the new folder is created under.
   */
  public final String mFolderId;
  
  public final BoxApiFolder mFolderApi;
  
  public final DetailsCloudListener mCallBack;
  
  public ProgressDialog progressDialog;
  
  /**
   * Null means the create request succeeded; it is set only by doInBackground.
   */
  public BoxException e;
  
  public BoxCreateFolderTask(Context context, String id, BoxApiFolder api, DetailsCloudListener callBack) {
    this.mContext = context;
    this.mFolderId = id;
    this.mFolderApi = api;
    this.mCallBack = callBack;
  }
  
  private void showDialog() {
    try {
      this.progressDialog = new ProgressDialog(this.mContext);
      this.progressDialog.setMessage(this.mContext.getString(R.string.message_creating_folder));
      // Closing the dialog with back does not cancel the request, because no cancel listener is
      // attached.
      this.progressDialog.setCancelable(true);
      this.progressDialog.show();
    } catch (Exception exception) {}
  }
  
  public void dismissDialog() {
    try {
      if (this.progressDialog != null) {
        if (this.progressDialog.isShowing())
          this.progressDialog.dismiss(); 
        // After nulling, a repeated dismiss does nothing.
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
  public Void doInBackground(String... params) {
    // execute must be given at least one argument, or this index throws.
    String folderName = params[0];
    try {
      BoxFolder newFolder = this.mFolderApi.getCreateRequest(this.mFolderId, folderName).send();
    } catch (BoxException e) {
      this.e = e;
      e.printStackTrace();
    } 
    return null;
  }
  
  @Override
  public void onPostExecute(Void result) {
    AppLogger.log("onPostExecute");
    this.isRunning = false;
    dismissDialog();
    // The reload happens only on success, since a failed create leaves the listing as it was.
    if (this.e == null) {
      if (this.mCallBack != null)
        this.mCallBack.shouldReloadData(true); 
      // tell the user the outcome
      CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.lbl_create_folder_success));
    } else {
      CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.message_create_folder_failed));
    } 
  }
}
