/*
 * Renames one OneDrive item by sending a patch whose body holds only the new name, with a progress
 * dialog shown while it runs. The callback reports the result by toast and closes the dialog. On
 * success it also asks the listener to reload. If cancel() was called first, a later success only
 * clears isRunning and skips the toast, the dismissal and the reload.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

import debug.log.AppLogger;

public class OneDriveRenameItemTask {

    public boolean isRunning = false;
    /**
     * Set by cancel() and read by the success callback, which then drops its result.
     */
    public boolean cancel = false;
    public final Context mContext;
    public final IOneDriveClient oneDriveClient;
    public ProgressDialog progressDialog;
    public final DetailsCloudListener detailsCloudListener;

    public OneDriveRenameItemTask(Context context, IOneDriveClient oneDriveClient, DetailsCloudListener detailsCloudListener) {
        mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.detailsCloudListener = detailsCloudListener;
    }


    private void showDialog() {
        try {

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.message_processing));
            progressDialog.setCancelable(true);
            progressDialog.show();


        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog and raises the cancel flag. The failure callback does not read the
     * flag, so a failed request still shows its toast.
     */
    public void cancel() {
        AppLogger.log("Cancel create Folder");

        dismissDialog();

        isRunning = false;
        cancel = true;

    }


    /**
     * Nulls the reference after dismissing, so repeated calls from cancel() and the callbacks do
     * nothing. Exceptions are logged.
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
     * isRunning is set just before the request is sent and is cleared by either callback path.
     */
    public void renameItem(String id, String newName) {

        Item item = new Item();
        item.name = newName;

        ICallback<Item> iCallback = new ICallback<Item>() {
            @Override
            public void success(Item item) {
                isRunning = false;
                if (cancel) {
                    return;

                }
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_rename_success));
                dismissDialog();
                if (detailsCloudListener != null)
                    detailsCloudListener.shouldReloadData(true);
            }

            @Override
            public void failure(ClientException error) {
                isRunning = false;
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_rename_failed));
                dismissDialog();
            }
        };
        isRunning = true;
        oneDriveClient.getDrive().getItems(id).buildRequest().patch(item, iCallback);

        showDialog();

    }
}
