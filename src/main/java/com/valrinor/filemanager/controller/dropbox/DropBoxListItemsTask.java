/*
 * Runs a Dropbox folder listing behind a progress dialog and hands the merged result or the error
 * to a Callback. onPreExecute sets the running flag and shows the dialog. onPostExecute and
 * onCancelled both clear the flag and dismiss the dialog. The task owns the dialog: showDialog
 * creates it and dismissDialog drops the reference.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.valrinor.filemanager.R;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folder whose path is params[0] behind a cancelable progress dialog. A
 * ListFolderResult holding the entries of all pages goes to the callback.
 */
public class DropBoxListItemsTask extends AsyncTask<String, Void, ListFolderResult> {

    public volatile boolean isRunning = false;
    public final Context mContext;
    public final DbxClientV2 mDbxClient;
    public final Callback mCallback;
    public Exception mException;
    public ProgressDialog progressDialog;

    public DropBoxListItemsTask(final Context context, final DbxClientV2 dbxClient, final Callback callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    /**
     * Any exception while building or showing the dialog is ignored, so the listing still runs
     * without a dialog.
     */
    private void showDialog() {
        try {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.lbl_loading_data));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            //no-op
        }
    }

    /**
     * Nulling the field makes a second call do nothing; an exception from dismiss is logged
     * instead of thrown.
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
    public ListFolderResult doInBackground(String... params) {
        try {
            // params[0] is required: calling execute with no argument throws
            // ArrayIndexOutOfBoundsException on the worker thread.
            ListFolderResult result = mDbxClient.files().listFolder(params[0]);
            List<Metadata> entries = new ArrayList<>(result.getEntries());
            // Follows the cursor until getHasMore is false, so pages of 3, 3 and 1 entries become
            // one list of 7.
            while (result.getHasMore()) {
                result = mDbxClient.files().listFolderContinue(result.getCursor());
                entries.addAll(result.getEntries());
            }
            // hasMore is false here because the loop only exits then, so the callback never has to
            // page further.
            return new ListFolderResult(entries, result.getCursor(), result.getHasMore());
        } catch (DbxException exception) {
            // Stored for onPostExecute, which decides the branch by this field and not by the null
            // return.
            mException = exception;
        }
        return null;
    }

    @Override
    public void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        isRunning = false;
        dismissDialog();
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDataLoaded(result);
        }
    }

    /**
     * Methods run on the UI thread after the dialog is dismissed; a cancelled task reaches
     * neither, because AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public interface Callback {
        void onDataLoaded(ListFolderResult result);

        void onError(Exception error);
    }
}
