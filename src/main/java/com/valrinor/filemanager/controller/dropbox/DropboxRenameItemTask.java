/*
 * Renames a Dropbox item by moving it from params[0] to params[1] behind a progress dialog.
 * onPostExecute dismisses the dialog, calls onError or onRenameSuccess, then shows a matching
 * toast. The dialog is created in showDialog and released in dismissDialog.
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

public class DropboxRenameItemTask extends AsyncTask<String, Void, Void> {

    public volatile boolean isRunning = false;
    public final Context mContext;
    public final DbxClientV2 mDbxClient;
    public Callback mCallBack;
    public Exception mException;
    public ProgressDialog progressDialog;

    public DropboxRenameItemTask(final Context context, final DbxClientV2 dbxClient, final Callback callBack) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallBack = callBack;
    }

    /**
     * Exceptions while showing the dialog are ignored so the rename still runs.
     */
    private void showDialog() {
        try {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.message_processing));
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
    public void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            // Both params are full paths and both are required; fewer than two throws
            // ArrayIndexOutOfBoundsException.
            String oldItemPath = params[0];
            String newItemPath = params[1];
            // A rename is a Dropbox move, so a new path in another folder also relocates the item.
            mDbxClient.files().move(oldItemPath, newItemPath);
        } catch (DbxException exception) {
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
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_rename_failed));
        } else {
            mCallBack.onRenameSuccess();
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_rename_success));
        }
    }

    public interface Callback {

        void onRenameSuccess();

        void onError(Exception error);
    }
}
