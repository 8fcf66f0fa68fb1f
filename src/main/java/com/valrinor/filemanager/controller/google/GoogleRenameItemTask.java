/*
 * Renames one Drive item on a background thread by sending an update whose metadata carries only
 * the new name. The constructor builds a Drive client from the credential, with its root URL
 * overridable through the google.drive.server system property. onPreExecute clears any earlier
 * failure and shows a cancelable progress dialog. doInBackground records an exception if the
 * update fails. onPostExecute then uses that record to choose between the success and failure
 * toasts and asks the callback to reload.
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

import debug.log.AppLogger;

/**
 * Rename item on google drive
 */

public class GoogleRenameItemTask extends AsyncTask<String, Void, Void> {

    public Drive mService = null;
    /**
     * Null means the update went through; otherwise it holds the failure caught in doInBackground,
     * and onPostExecute reads it to pick the message.
     */
    public Exception exception;
    public Context mContext;
    public String newName;
    public String itemId;
    public DetailsCloudListener mCallBack;

    public volatile boolean showDialog = true;

    public ProgressDialog progressDialog;

    public GoogleRenameItemTask(Context context, String itemId, String newName, GoogleAccountCredential credential,
            DetailsCloudListener callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
        this.itemId = itemId;
        this.newName = newName;

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        this.mService = new Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(this.mContext.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Cleared before each run so that a failure from an earlier run cannot decide this run's
        // toast.
        this.exception = null;
        try {
            // show dialog
            progressDialog = new ProgressDialog(this.mContext);
            progressDialog.setMessage(this.mContext.getString(R.string.message_processing));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception ignored) {}
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            // Only fields set on this metadata object are sent, so the name is the only field the
            // update changes.
            File fileContent = new File();
            fileContent.setName(newName);
            File file = mService.files().update(itemId, fileContent).execute();

            // Logs the id that the server returns for the updated item.
            AppLogger.logInfo("Folder ID: " + file.getId());
        } catch (Exception ex) {
            this.exception = ex;
            AppLogger.logException(ex);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        if (this.exception == null) {
            CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.message_rename_success));
        } else
            CommonUtils.AppUtils.toast(this.mContext, this.mContext.getString(R.string.message_rename_failed));

        // Reload is requested after success and failure alike.
        this.mCallBack.shouldReloadData(true);
    }
}
