/*
 * Moves a list of Box items into one target folder as an AsyncTask, with a progress dialog shown
 * while it runs. onPreExecute zeroes the success and failure counters and shows the dialog on the
 * UI thread. doInBackground sends one move request per item on a worker thread and counts each
 * outcome. onPostExecute dismisses the dialog, toasts a summary built from both counts and asks
 * the callback to reload. The counters are shared between the background and UI steps but are only
 * read after the background work ends.
 */
package com.valrinor.filemanager.controller.box;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.StringUtils;

import debug.log.AppLogger;

import java.util.List;

public class BoxMoveListItemsTask extends AsyncTask<String, Void, Void> {
  /**
   * Volatile, since it is written on the UI thread while the moves run on a background thread.
   */
  public volatile boolean isRunning = false;
  
  public final Context mContext;
  
  public final BoxApiFolder mFolderApi;
  
  public final BoxApiFile mFileApi;
  
  public final DetailsCloudListener mCallBack;
  
  public ProgressDialog progressDialog;
  
  public List<BoxItem> listItemIds;
  
  public String parentId;
  
  public int totalSuccess;
  
  /**
   * Items whose move threw a BoxException; with totalSuccess it adds up to the size of the list.
   */
  public int totalFailed;
  
  public BoxMoveListItemsTask(Context context, String parentId, List<BoxItem> listItemIds, BoxApiFolder api, BoxApiFile fileApi, DetailsCloudListener callBack) {
    this.mContext = context;
    this.mFolderApi = api;
    this.mFileApi = fileApi;
    this.mCallBack = callBack;
    this.parentId = parentId;
    this.listItemIds = listItemIds;
  }
  
  private void showDialog() {
    try {
      this.progressDialog = new ProgressDialog(this.mContext);
      this.progressDialog.setMessage(this.mContext.getString(R.string.message_moving));
      this.progressDialog.setCancelable(true);
      // Back can close the dialog, but with no cancel listener the moves carry on.
      this.progressDialog.show();
    } catch (Exception exception) {}
  }
  
  public void dismissDialog() {
    try {
      if (this.progressDialog != null) {
        if (this.progressDialog.isShowing())
          this.progressDialog.dismiss(); 
        // With the field null, repeated dismiss calls are harmless.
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
    this.totalSuccess = 0;
    this.totalFailed = 0;
    showDialog();
  }
  
  @Override
  public Void doInBackground(String... args) {
    // A try per item lets the loop continue past failures. For example, with four items where one
    // move is rejected, the run ends with totalSuccess 3 and totalFailed 1.
    for (BoxItem item : this.listItemIds) {
      try {
        // Anything that is not a BoxFolder is sent through the file API.
        if (item instanceof BoxFolder) {
          this.mFolderApi.getMoveRequest(item.getId(), this.parentId).send();
        } else {
          this.mFileApi.getMoveRequest(item.getId(), this.parentId).send();
        } 
        this.totalSuccess++;
      } catch (BoxException e) {
        AppLogger.logException(e);
        this.totalFailed++;
      } 
    } 
    return null;
  }
  
  @Override
  public void onPostExecute(Void result) {
    super.onPostExecute(result);
    AppLogger.log("onPostExecute");
    this.isRunning = false;
    dismissDialog();
    // tell the user how many items were moved and how many failed
    CommonUtils.AppUtils.toast(this.mContext, StringUtils.moveItemsMessage(this.mContext, this.totalSuccess, this.totalFailed));
    // The reload is requested whatever the counts are, since a partial move still changes the
    // listing.
    if (this.mCallBack != null)
      this.mCallBack.shouldReloadData(true); 
  }
}
