/*
 * Moves each given Drive file into a target folder on a background thread and counts how many
 * moves succeed and fail. The constructor builds a Drive client from the credential. onPreExecute
 * zeroes the counters and shows a cancelable progress dialog. doInBackground sends one update per
 * file that adds the target parent and removes the file's first listed parent. onPostExecute
 * dismisses the dialog, shows a summary toast and asks the callback to reload.
 */
package com.valrinor.filemanager.controller.google;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.StringUtils;

import debug.log.AppLogger;

import java.util.List;

/**
 * Move items to folder on google
 * removeParents can't be null value. It's folder that current file belong to!
 */
public class GoogleMoveListItemsTask extends AsyncTask<String, Void, Void> {

    /**
     * Built once in the constructor and reused for every update in the loop.
     */
    public Drive mService = null;
    public String folderTargetId;
    public Context mContext;
    public DetailsCloudListener mCallBack;
    public List<File> listItems;

    public volatile boolean showDialog = true;

    public ProgressDialog progressDialog;

    /**
     * Zeroed in onPreExecute, incremented only in doInBackground, then read in onPostExecute for
     * the summary message.
     */
    public int totalSuccess, totalFailed;

    public GoogleMoveListItemsTask(Context context, String folderId, List<File> listItems, GoogleAccountCredential credential,
            DetailsCloudListener callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
        this.folderTargetId = folderId;
        this.listItems = listItems;

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The root URL comes from the system property google.drive.server when it is set,
        // otherwise from the Drive default.
        this.mService = new Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(this.mContext.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.totalSuccess = 0;
        this.totalFailed = 0;
        try {
            // show dialog
            progressDialog = new ProgressDialog(this.mContext);
            progressDialog.setMessage(this.mContext.getString(R.string.message_moving));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception ignored) {}
    }

    @Override
    public Void doInBackground(String... params) {
        // A failing file is counted and logged and the loop carries on, so with three files where
        // only the second fails the totals end at 2 succeeded and 1 failed.
        for (File file : listItems) {
            // Only the first parent is removed; a file whose parents list is null or empty throws
            // before any request is sent and is counted as failed.
            try {
                // Empty metadata
                File fileMetadata = new File();

                // Move item to new folder
                this.mService.files().update(file.getId(), fileMetadata).setAddParents(folderTargetId)
                        .setRemoveParents(file.getParents().get(0)).execute();

                this.totalSuccess++;
            } catch (Exception ex) {
                this.totalFailed++;
                AppLogger.logException(ex);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        CommonUtils.AppUtils.toast(this.mContext, StringUtils.moveItemsMessage(this.mContext, this.totalSuccess, this.totalFailed));
        // Reload is requested whether or not any move succeeded.
        this.mCallBack.shouldReloadData(true);
    }
}
