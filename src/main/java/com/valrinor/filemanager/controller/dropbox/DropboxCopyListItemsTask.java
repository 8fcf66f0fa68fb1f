/*
 * Copies each selected Dropbox path into parentPath on a worker thread behind a progress dialog.
 * doInBackground counts successes and failures on the instance. onPostExecute shows a toast built
 * from both counts, then calls onError if any copy failed or onDataDeleted otherwise. The params
 * given to execute are ignored; the paths and the target come from the constructor.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.StringUtils;

import debug.log.AppLogger;

import java.util.List;

public class DropboxCopyListItemsTask extends AsyncTask<String, Void, Void> {
    public volatile boolean isRunning = false;
    public final Context mContext;
    public final DbxClientV2 mDbxClient;
    public final Callback mCallback;
    public Exception mException;
    public ProgressDialog progressDialog;
    /**
     * Source paths to copy; each one is copied with its own request.
     */
    public List<String> listSelectedPath;
    public String parentPath;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    public int totalSuccess;
    public int totalFailed;

    public DropboxCopyListItemsTask(final Context context, String parentPath, final List<String> listSelectedPath, final DbxClientV2 dbxClient, final Callback callback) {
        mContext = context;
        this.parentPath = parentPath;
        this.listSelectedPath = listSelectedPath;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    private void showDialog() {
        try {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.txt_copying));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            //no-op
        }
    }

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
        // Counters start at zero for this run before any copy is attempted.
        totalSuccess = 0;
        totalFailed = 0;
        showDialog();
    }

    @Override
    public Void doInBackground(String... params) {
        // A failed copy does not stop the loop, so later paths are still tried.
        for (String path : listSelectedPath) {
            try {
                // The target is parentPath, a slash, then the name
                // FileNameUtils.getFileNameFromPath derives from the source path.
                mDbxClient.files().copy(path, parentPath + "/" + FileNameUtils.getFileNameFromPath(path));
                totalSuccess++;
            } catch (DbxException exception) {
                // With three paths and one failure, the toast reports 2 copied and 1 failed.
                totalFailed++;
                // Only the last failure is kept, and a single failure sends the whole task to
                // onError even when the other copies succeeded.
                mException = exception;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        isRunning = false;
        dismissDialog();
        // The toast is shown before either callback, so it appears for partial success as well as
        // full failure.
        CommonUtils.AppUtils.toast(mContext, StringUtils.copyItemsMessage(mContext, totalSuccess, totalFailed));
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDataDeleted();
        }
    }

    public interface Callback {
        void onDataDeleted();

        void onError(Exception error);
    }
}
