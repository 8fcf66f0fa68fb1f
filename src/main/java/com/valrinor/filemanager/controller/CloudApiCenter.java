/*
 * Routes cloud-account actions to one of four provider centers (Google Drive, Dropbox, OneDrive,
 * Box), chosen by matching an exact cloud-type string. The constructor starts building all four
 * centers on a background thread while a non-cancelable progress dialog is shown. The center
 * fields stay null until that work finishes, which is why onResume and the permission handler
 * check for null. Logout results reach the caller through LogoutListener, but only for OneDrive
 * and Box.
 */
package com.valrinor.filemanager.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.center.BoxCenter;
import com.valrinor.filemanager.controller.center.DropBoxCloudCenter;
import com.valrinor.filemanager.controller.center.GoogleCloudCenter;
import com.valrinor.filemanager.controller.center.OneDriveCenter;
import com.valrinor.filemanager.controller.onedrive.DefaultCallback;
import com.valrinor.filemanager.ui.cloud.CloudFragmentListener;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.Utils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public class CloudApiCenter implements CloudCenter {

    public Context mContext;
    public CloudFragmentListener mCloudFragmentListener;
    public DetailsCloudListener mDetailsCloudListener;
    /**
     * Volatile because these are written on a background thread and then read on the main thread.
     */
    public volatile GoogleCloudCenter mGoogleCloudCenter;
    public volatile DropBoxCloudCenter mDropBoxCloudCenter;
    public volatile OneDriveCenter mOneDriveCenter;
    public volatile BoxCenter mBoxCenter;
    /**
     * Held only while a dialog is open; dismissCurrentDialog resets it to null.
     */
    public ProgressDialog dialog;

    public CloudApiCenter(Context mContext, CloudFragmentListener cloudFragmentListener, DetailsCloudListener mDetailsCloudListener) {
        this.mContext = mContext;
        this.mCloudFragmentListener = cloudFragmentListener;
        this.mDetailsCloudListener = mDetailsCloudListener;
        // Creation is asynchronous, so this constructor returns before any center exists.
        initCloud();
    }

    // creates the cloud centers off the main thread while a progress dialog is shown
    private void initCloud() {
        // Uses the thread pool so this work does not wait behind other AsyncTasks queued on the
        // default serial executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, so the dialog is visible while
                // the centers are built.
                showDialog(mContext.getString(R.string.lbl_please_wait));
            }

            @Override
            public Void doInBackground(Void... voids) {
                mGoogleCloudCenter = new GoogleCloudCenter(mContext, mCloudFragmentListener, mDetailsCloudListener);
                mDropBoxCloudCenter = new DropBoxCloudCenter(mContext, mCloudFragmentListener, mDetailsCloudListener);
                mOneDriveCenter = new OneDriveCenter(mContext, mCloudFragmentListener, mDetailsCloudListener);
                mBoxCenter = new BoxCenter(mContext, mCloudFragmentListener, mDetailsCloudListener);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread only after all four centers have been assigned.
                dismissCurrentDialog();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used only when no OneDrive client exists yet. Success continues into the logout. Failure
     * shows the sync-failed message and reports the failure to the listener.
     */
    private ICallback<Void> getDefaultCallback(final LogoutListener logoutListener) {
        return new DefaultCallback<Void>(mContext) {
            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                // Closes the dialog tracked by Utils, not this class's own dialog field.
                Utils.dismissCurrentDialog();
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_synchronize_failed));
                if (logoutListener != null)
                    logoutListener.onFailed();
            }

            @Override
            public void success(Void result) {
                Utils.dismissCurrentDialog();
                // Once client creation succeeds, the logout continues with the same listener, so
                // the listener hears the real logout result.
                mOneDriveCenter.logOutOneDrive(logoutListener);
            }
        };
    }

    private void showDialog(String msg) {
        // A second call while a dialog is visible keeps the first dialog and drops the new
        // message.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new ProgressDialog(mContext);
        dialog.setCancelable(false);
        dialog.setMessage(msg);
        dialog.show();
    }

    //dismiss dialog
    private void dismissCurrentDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            // Clearing the field lets the next showDialog call create a fresh dialog.
            dialog = null;
        }
    }

    @Override
    public void login(String mcloudType) {
        // Only login checks connectivity: with no network it shows a toast and no provider is
        // called.
        if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        // The matches are exact and case-sensitive: "DROPBOX" calls loginDropBox, but "Dropbox" or
        // an unknown type does nothing.
        if (mcloudType.equals("GOOGLE_DRIVE")) {
            mGoogleCloudCenter.loginGoogle();
        }
        if (mcloudType.equals("DROPBOX")) {
            mDropBoxCloudCenter.loginDropBox();
        }
        if (mcloudType.equals("ONE_DRIVE")) {
            mOneDriveCenter.loginOneDrive();
        }
        if (mcloudType.equals("BOX")) {
            mBoxCenter.loginBox();
        }
    }

    @Override
    public void logout(String mcloudType, final LogoutListener logoutListener) {
        // Google Drive and Dropbox logouts take no listener, so logoutListener is never called for
        // those types.
        if (mcloudType.equals("GOOGLE_DRIVE")) {
            mGoogleCloudCenter.logOutGoogle();
        }
        if (mcloudType.equals("DROPBOX")) {
            mDropBoxCloudCenter.logOutDropBox();
        }
        if (mcloudType.equals("ONE_DRIVE")) {
            // OneDrive logout needs a client, so one is created first and the logout continues
            // from the callback on success.
            if (mOneDriveCenter.getOneDriveClient() == null) {
                mOneDriveCenter.createOneDriveClient(getDefaultCallback(logoutListener));
            } else {
                mOneDriveCenter.logOutOneDrive(logoutListener);
            }
        }
        if (mcloudType.equals("BOX")) {
            mBoxCenter.logOutBox(logoutListener);
        }
    }

    /**
     * Reports the outcome of the OneDrive and Box logouts, including a failure to create the
     * OneDrive client.
     */
    public interface LogoutListener {
        void onSuccess();
        void onFailed();
    }

    @Override
    public void onResume() {
        // Refreshes Dropbox account details on every resume; the check skips this if background
        // creation has not finished yet.
        if (mDropBoxCloudCenter != null)
            mDropBoxCloudCenter.getAccountInformation();
    }


    @Override
    public void processLogin(String mcloudType, Intent data) {
        // Only Google Drive consumes the returned login intent; other types ignore it.
        if (mcloudType.equals("GOOGLE_DRIVE")) {
            mGoogleCloudCenter.handleLoginGoogle(data);
        }
    }


    @Override
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1010 is handled, and it opens Google account selection without
            // looking at grantResults; other codes are ignored.
            case 1010:
                if (mGoogleCloudCenter != null) {
                    mGoogleCloudCenter.chooseAccount();
                }
                break;
        }
    }
}
