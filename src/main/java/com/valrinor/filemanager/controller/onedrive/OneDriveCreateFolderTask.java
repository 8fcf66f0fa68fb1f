/*
 * Creates one named folder under a OneDrive parent item. createFolder posts the request and then
 * shows a progress dialog. The callback clears isRunning. On success it shows a toast, closes the
 * dialog and asks the listener to reload; on failure it shows an error toast and closes the
 * dialog. Unlike the batch tasks, constructing this object sends nothing.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;

import debug.log.AppLogger;

public class OneDriveCreateFolderTask
{
    public final Context mContext;
    public final IOneDriveClient oneDriveClient;
    public ProgressDialog progressDialog;
    public boolean isRunning = false;
    public boolean cancel = false;
    public final DetailsCloudListener detailsCloudListener;

    public OneDriveCreateFolderTask(Context context, IOneDriveClient oneDriveClient, DetailsCloudListener detailsCloudListener)
    {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.detailsCloudListener = detailsCloudListener;
    }

    private void showDialog()
    {
        try
        {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.message_creating_folder));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        catch (Exception ignored)
        {
        }
    }

    public void cancel()
    {
        AppLogger.log("Cancel create Folder");
        dismissDialog();
        isRunning = false;
        cancel = true;
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    public void createFolder(String parentId, String folderName)
    {
        Item folderObject = new Item();
        folderObject.name = folderName;
        // An empty Folder facet marks the new item as a folder rather than a file.
        folderObject.folder = new Folder();
        isRunning = true;

        ICallback<Item> callback = new ICallback<Item>()
        {
            @Override
            public void success(final Item result)
            {
                isRunning = false;
                // After cancel() the dialog is already closed, so a late success returns quietly
                // with no toast or reload; failure has no such check and still shows its toast.
                if (cancel)
                {
                    return;
                }
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_create_folder_success));
                dismissDialog();
                if (detailsCloudListener != null)
                {
                    detailsCloudListener.shouldReloadData(true);
                }
            }

            @Override
            public void failure(ClientException ex)
            {
                isRunning = false;
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_create_folder_failed));
                dismissDialog();
            }
        };

        // The folder is created by posting the new item to the parent's children collection.
        oneDriveClient
                .getDrive()
                .getItems(parentId)
                .getChildren()
                .buildRequest()
                .post(folderObject, callback);
        // The dialog is shown after the request is posted; the response arrives through the
        // callback.
        showDialog();

    }

    /**
     * Sets the field to null after dismissing, so repeated calls do nothing; errors are logged
     * rather than thrown.
     */
    public void dismissDialog()
    {

        try
        {
            if (progressDialog != null)
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }
}
