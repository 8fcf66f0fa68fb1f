/*
 * Creates one Dropbox folder at the path given as params[0] behind a progress dialog.
 * onPostExecute dismisses the dialog, calls the Callback, then shows a success or failure toast.
 * The dialog is created in showDialog and released in dismissDialog, which nulls the field.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.valrinor.filemanager.R;

import debug.log.AppLogger;

public class DropboxCreateFolderTask extends AsyncTask<String, Void, Void> {

    public volatile boolean isRunning = false;
    public final Context mContext;
    public final DbxClientV2 mDbxClient;
    public Callback mCallBack;
    public Exception mException;
    public ProgressDialog progressDialog;

    public DropboxCreateFolderTask(final Context context, final DbxClientV2 dbxClient, final Callback callBack) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallBack = callBack;
    }

    /**
     * Exceptions while showing the dialog are ignored, so the request still runs without it.
     */
    private void showDialog() {
        try {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.message_creating_folder));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            //no-op
        }
    }

    /**
     * Nulling the field makes a repeat call do nothing; an exception from dismiss is logged.
     */
    public void dismissDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Only the dialog is shown here; this class has no onCancelled override, so only onPostExecute
     * dismisses it.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            // params[0] is the full Dropbox path of the new folder and must be present, or the
            // array access throws.
            mDbxClient.files().createFolder(params[0]);
        } catch (DbxException exception) {
            // Kept for onPostExecute, where a non-null value selects the error branch.
            mException = exception;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        dismissDialog();
        if (mException != null) {
            // The callback runs before the toast in both branches.
            mCallBack.onError(mException);
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_create_folder_failed));
        } else {
            mCallBack.onFolderCreated();
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_create_folder_success));
        }
    }

    public interface Callback {

        void onFolderCreated();

        void onError(Exception error);
    }
}
