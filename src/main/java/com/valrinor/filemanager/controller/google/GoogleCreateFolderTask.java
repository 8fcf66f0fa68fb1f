/*
 * An AsyncTask that creates one Drive folder. The name comes from execute's first argument, and
 * the parent is fixed when the task is built. onPreExecute shows a progress dialog. doInBackground
 * sends the create request and keeps any exception in mException. onPostExecute picks the toast by
 * whether that exception is set, then asks the listener to reload.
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

import java.util.Collections;

/**
 * Creates a folder, named by execute's argument, in a Google Drive folder.
 */
public class GoogleCreateFolderTask extends AsyncTask<String, Void, Void> {
    public Drive mService;
    public Context mContext;
    public String mParentId;
    public DetailsCloudListener mCallBack;
    public Exception mException;
    public ProgressDialog progressDialog;

    public GoogleCreateFolderTask(Context context, String parentId, GoogleAccountCredential credential,
            DetailsCloudListener callBack) {
        this.mContext = context;
        this.mParentId = parentId;
        this.mCallBack = callBack;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        this.mService = new Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(this.mContext.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.message_creating_folder));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            File folder = new File();
            // If execute is called without a name, the index error is thrown inside the try, and
            // the catch below turns it into the failure toast.
            folder.setName(params[0]);
            // This MIME type is what makes Drive create a folder instead of an empty file.
            folder.setMimeType("application/vnd.google-apps.folder");
            folder.setParents(Collections.singletonList(mParentId));
            // Only the new id is requested and the response is never read. Success means only that
            // the call did not throw.
            mService.files().create(folder).setFields("id").execute();
        } catch (Exception e) {
            mException = e;
            AppLogger.logException(e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        // mException is set on the worker thread and read here afterwards; null means the create
        // succeeded.
        CommonUtils.AppUtils.toast(mContext, mContext.getString(mException == null
                ? R.string.lbl_create_folder_success : R.string.message_create_folder_failed));
        // The reload is requested after a failure as well.
        mCallBack.shouldReloadData(true);
    }
}
