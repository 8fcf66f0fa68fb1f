/*
 * An AsyncTask that copies Drive items into one folder. onPreExecute resets the counts and shows a
 * progress dialog. doInBackground sends one copy request per id and counts each success or
 * failure. onPostExecute dismisses the dialog, toasts both totals and asks the listener to reload.
 * The counts are written on the worker thread and read afterwards on the UI thread, and AsyncTask
 * orders those two steps.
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

import java.util.Collections;
import java.util.List;

/**
 * Copies Google Drive items, by id, into a folder, each on its own, so one failure does not stop
 * the rest.
 */
public class GoogleCopyListItemsTask extends AsyncTask<Void, Void, Void> {
    public Drive mService;
    public Context mContext;
    public String folderTargetId;
    public List<String> listItemIds;
    public DetailsCloudListener mCallBack;
    public int totalSuccess, totalFailed;
    public ProgressDialog progressDialog;

    public GoogleCopyListItemsTask(Context context, String folderTargetId, List<String> listItemIds,
            GoogleAccountCredential credential, DetailsCloudListener callBack) {
        this.mContext = context;
        this.folderTargetId = folderTargetId;
        this.listItemIds = listItemIds;
        this.mCallBack = callBack;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The Drive root URL can be overridden by the "google.drive.server" system property.
        // Otherwise Drive's default root URL is used.
        this.mService = new Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(this.mContext.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Both counts are zeroed here so the toast reflects only this run.
        totalSuccess = 0;
        totalFailed = 0;
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.message_processing));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... params) {
        for (String id : listItemIds) {
            try {
                // The new metadata sets only the parent, which places the copy in the target
                // folder. Every other field is left for Drive to fill in.
                File copy = new File();
                copy.setParents(Collections.singletonList(folderTargetId));
                mService.files().copy(id, copy).execute();
                totalSuccess++;
            } catch (Exception e) {
                // Any exception counts as one failure and is logged, and the loop goes on to the
                // next id.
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
        CommonUtils.AppUtils.toast(mContext, StringUtils.copyItemsMessage(mContext, totalSuccess, totalFailed));
        // The reload is requested whatever the totals are, including when every copy failed.
        mCallBack.shouldReloadData(true);
    }
}
