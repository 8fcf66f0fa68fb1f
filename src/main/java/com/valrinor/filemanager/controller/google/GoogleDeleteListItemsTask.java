/*
 * An AsyncTask that deletes Drive items one request at a time, by id. onPreExecute zeroes the
 * failure count and shows a progress dialog. doInBackground counts each request that throws.
 * onPostExecute shows the success toast only when no request failed, then asks the listener to
 * reload.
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

import java.util.List;

/**
 * Deletes items from Google Drive, each on its own, so one failure does not stop the rest.
 */
public class GoogleDeleteListItemsTask extends AsyncTask<Void, Void, Void> {
    public Drive mService;
    public Context mContext;
    public List<File> listItems;
    public DetailsCloudListener mCallBack;
    public int totalFailed;
    public ProgressDialog progressDialog;

    public GoogleDeleteListItemsTask(Context context, List<File> listItems, GoogleAccountCredential credential,
            DetailsCloudListener callBack) {
        this.mContext = context;
        this.listItems = listItems;
        this.mCallBack = callBack;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        this.mService = new Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(this.mContext.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        totalFailed = 0;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.message_file_deleting));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... params) {
        for (File file : listItems) {
            try {
                // Only each File's id is used. Drive's files.delete removes the item permanently
                // instead of moving it to the trash.
                mService.files().delete(file.getId()).execute();
            } catch (Exception e) {
                // A failed delete is counted and logged, and the loop goes on with the remaining
                // items.
                totalFailed++;
                AppLogger.logException(e);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        // One failure among many items is enough to show the failure message. No count of deleted
        // items is shown.
        CommonUtils.AppUtils.toast(mContext, mContext.getString(totalFailed == 0
                ? R.string.txt_delete_success : R.string.message_delete_failed));
        // The reload is requested whether or not anything failed.
        mCallBack.shouldReloadData(true);
    }
}
