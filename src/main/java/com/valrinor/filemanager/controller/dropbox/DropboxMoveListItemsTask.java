/*
 * Moves the selected Dropbox paths into parentPath with one batch request behind a progress
 * dialog. doInBackground builds a RelocationPath for each source and launches the batch. If the
 * server replies with a job id, it polls that job until it leaves the in-progress state.
 * onPostExecute calls onError or onDataDeleted and shows a matching toast; the params given to
 * execute are ignored.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.RelocationBatchJobStatus;
import com.dropbox.core.v2.files.RelocationBatchLaunch;
import com.dropbox.core.v2.files.RelocationPath;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.utils.FileNameUtils;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DropboxMoveListItemsTask extends AsyncTask<String, Void, Void> {
    public volatile boolean isRunning = false;
    public final Context mContext;
    public final DbxClientV2 mDbxClient;
    public final Callback mCallback;
    public Exception mException;
    public ProgressDialog progressDialog;
    public List<String> listSelectedPath;
    public String parentPath;
    public int totalSuccess;
    public int totalFailed;

    public DropboxMoveListItemsTask(final Context context, String parentPath, final List<String> listSelectedPath, final DbxClientV2 dbxClient, final Callback callback) {
        mContext = context;
        this.parentPath = parentPath;
        this.listSelectedPath = listSelectedPath;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    private void showDialog() {
        try {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.message_moving));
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
        totalSuccess = 0;
        totalFailed = 0;
        showDialog();
    }

    @Override
    public Void doInBackground(String... params) {
        try {
            // The list holds one pair per selected path, so all moves go in a single request.
            List<RelocationPath> fromPathAndToPaths = new ArrayList<>();
            for (String path : listSelectedPath) {
                // The destination is parentPath, a slash, then the name
                // FileNameUtils.getFileNameFromPath derives from the source path.
                fromPathAndToPaths.add(new RelocationPath(path, parentPath + "/" + FileNameUtils.getFileNameFromPath(path)));
            }
            // listSelectedPath must hold at least one path: get(0) on an empty list throws
            // IndexOutOfBoundsException, which neither catch block handles.
            AppLogger.log("startMove,\nexample : " + listSelectedPath.get(0) + "->" + parentPath);
            // The batch may return a job id instead of results, so completion must then be checked
            // separately.
            RelocationBatchLaunch launch = mDbxClient.files().moveBatch(fromPathAndToPaths);
            // When no job id comes back, the task ends with mException unset and onPostExecute
            // takes the success branch.
            if (!launch.isAsyncJobId()) {
                return null;
            }
            String asyncJobIdValue = launch.getAsyncJobIdValue();
            // Poll until the batch move job is no longer in progress
            RelocationBatchJobStatus status;
            do {
                // The sleep runs before every check, including the first, so a job lasting 2
                // seconds is checked about 20 times.
                Thread.sleep(100);
                status = mDbxClient.files().moveBatchCheck(asyncJobIdValue);
            } while (status.isInProgress());
            // A failed batch moved nothing and goes to onError like a failed request.
            if (status.isFailed()) {
                // The text of the failure value becomes the message handed to onError.
                mException = new Exception(status.getFailedValue().toString());
            }
        } catch (DbxException exception) {
            // Covers both the launch and any poll request; a failed poll ends the loop.
            mException = exception;
        } catch (InterruptedException e) {
            e.printStackTrace();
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
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_move_failed));
        } else {
            // The callback runs before the toast in both branches.
            mCallback.onDataDeleted();
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_move_success));
        }
    }

    public interface Callback {
        void onDataDeleted();

        void onError(Exception error);
    }
}
