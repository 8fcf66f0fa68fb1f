/*
 * Fetches the signed-in Dropbox account on a worker thread and returns it, or the error, to a
 * Callback on the UI thread. It has no dialog or running flag; its only state is the exception
 * carried from doInBackground to onPostExecute.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

public class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

    public final DbxClientV2 mDbxClient;
    public final Callback mCallback;
    public Exception mException;

    public interface Callback {
        void onComplete(FullAccount result);
        void onError(Exception e);
    }

    public GetCurrentAccountTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    public FullAccount doInBackground(Void... params) {
        try {
            return mDbxClient.users().getCurrentAccount();
        } catch (Exception e) {
            // Catches every Exception, not only DbxException, so a runtime failure in the call
            // also reaches onError.
            mException = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(FullAccount result) {
        super.onPostExecute(result);

        // The stored exception, not the null result, chooses between onError and onComplete.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onComplete(result);
        }
    }
}
