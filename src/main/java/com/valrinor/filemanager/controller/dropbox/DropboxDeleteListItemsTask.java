/*
 * Deletes the Dropbox paths passed to execute, one request each, behind a progress dialog.
 * onPostExecute or onCancelled clears the running flag and dismisses the dialog. On completion the
 * Callback is told of success or failure, followed by a matching toast.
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

public class DropboxDeleteListItemsTask extends AsyncTask<String, Void, Void> {

    public volatile boolean isRunning = false;
    public final Context mContext;
    public final DbxClientV2 mDbxClient;
    public final Callback mCallback;
    public Exception mException;
    public ProgressDialog progressDialog;

    public DropboxDeleteListItemsTask(final Context context, final DbxClientV2 dbxClient, final Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    /**
     * Exceptions while showing the dialog are ignored so the deletes still run.
     */
    private void showDialog() {
        try {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.message_file_deleting));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            //no-op
        }
    }

    /**
     * Nulling the field makes a second call do nothing; an exception from dismiss is logged.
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

    @Override
    public void onCancelled() {
        super.onCancelled();
        dismissDialog();
        isRunning = false;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
        showDialog();
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            // The loop stops at the first failed delete, and earlier deletes stay done: with a, b
            // and c and b failing, a is deleted, c is not tried, and onError is called.
            for (String path : params) {
                // An empty params array sends no request and ends in the success branch.
                mDbxClient.files().delete(path);
            }
        } catch (DbxException exception) {
            // Only the first failure is stored, since the loop ends there.
            mException = exception;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        isRunning = false;
        dismissDialog();
        if (mException != null) {
            mCallback.onError(mException);
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_delete_failed));
        } else {
            // The callback runs before the toast in both branches.
            mCallback.onDataDeleted();
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_delete_success));
        }
    }

    public interface Callback {
        void onDataDeleted();

        void onError(Exception error);
    }
}
