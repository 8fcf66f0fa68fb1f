/*
 * Deletes a batch of OneDrive items, sending one asynchronous delete request per item id. The
 * constructor shows a progress dialog and posts every request at once. Each callback increments
 * countDone, and successes also increment countSuccess. Once countDone equals the list size,
 * checkEndTask closes the dialog and asks the listener to reload. countSuccess is tracked, but
 * unlike the copy task no summary is shown. cancel() only closes the dialog and sets flags, and
 * the callbacks do not read cancel.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

import debug.log.AppLogger;

import java.util.List;

public class OneDriveDeleteListItemsTask
{
    public final Context mContext;
    public final IOneDriveClient oneDriveClient;
    public List<FileOneDrive> listItems;
    public ProgressDialog progressDialog;
    public boolean isRunning = false;
    public boolean cancel = false;
    public final DetailsCloudListener detailsCloudListener;
    public int countDone;
    public int countSuccess;

    public OneDriveDeleteListItemsTask(Context context, IOneDriveClient oneDriveClient, List<FileOneDrive> listItems, DetailsCloudListener detailsCloudListener)
    {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.listItems = listItems;
        this.detailsCloudListener = detailsCloudListener;
        showDialog();
        for (FileOneDrive fileOneDrive : this.listItems)
        {
            deleteItem(fileOneDrive.id);
        }
    }

    private void checkEndTask()
    {
        // Example: deleting four items where one fails still finishes when the fourth callback
        // arrives, with countDone 4 and countSuccess 3.
        if (countDone == listItems.size()){
            isRunning = false;
            dismissDialog();
            if (detailsCloudListener != null)
            {
                detailsCloudListener.shouldReloadData(true);
            }
        }
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    private ICallback<Void> getItemCallback() {
        // Overrides both methods, so failures are counted instead of logged.
        return new DefaultCallback<Void>(mContext) {
            @Override
            public void failure(ClientException ex)
            {
                countDone++;
                checkEndTask();
            }

            @Override
            public void success(final Void result)
            {
                countDone++;
                countSuccess++;
                checkEndTask();
            }
        };
    }

    private void showDialog()
    {
        try
        {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.lbl_loading_data));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
        catch (Exception ignored)
        {
        }
    }

    public void cancel()
    {
        AppLogger.log("Cancel OneDriveListFilesTask");
        dismissDialog();
        isRunning = false;
        cancel = true;
    }

    public void deleteItem(String id)
    {
        // Without a client the item counts as done but not successful, and the user sees one
        // failure toast per item.
        if (oneDriveClient == null) {
            AppLogger.log("oneDriveClient NULL");
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_synchronize_failed));
            countDone++;
            checkEndTask();
            return;
        }
        isRunning = true;
        // The item is addressed by id alone; the result arrives later through getItemCallback.
        oneDriveClient
                .getDrive()
                .getItems(id)
                .buildRequest()
                .delete(getItemCallback());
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
