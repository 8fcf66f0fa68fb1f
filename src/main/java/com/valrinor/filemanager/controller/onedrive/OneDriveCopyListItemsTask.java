/*
 * Copies a batch of OneDrive items into one destination folder, sending one asynchronous copy
 * request per item. The constructor shows a progress dialog and posts every request at once. Each
 * callback increments countDone, and successes also increment countSuccess. When countDone equals
 * the list size, checkEndTask shows a summary toast, closes the dialog and asks the listener to
 * reload. cancel() closes the dialog and sets flags, but the callbacks do not read cancel, so
 * pending requests still advance the counters.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.StringUtils;
import com.onedrive.sdk.concurrency.AsyncMonitor;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;

import debug.log.AppLogger;

import java.util.List;

public class OneDriveCopyListItemsTask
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
    public String parentId;

    public OneDriveCopyListItemsTask(Context context, IOneDriveClient oneDriveClient, String parentId, List<FileOneDrive> listItems, DetailsCloudListener detailsCloudListener)
    {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.listItems = listItems;
        this.parentId = parentId;
        this.detailsCloudListener = detailsCloudListener;
        showDialog();
        for (FileOneDrive fileOneDrive : this.listItems)
        {
            copyItem(fileOneDrive);
        }
    }

    private void checkEndTask()
    {
        // Example: three items with two successful copies reach countDone 3, and the toast reports
        // 2 copied and 3 - 2 = 1 failed.
        if (countDone == listItems.size()){
            CommonUtils.AppUtils.toast(mContext, StringUtils.copyItemsMessage(mContext, countSuccess, (countDone - countSuccess)));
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

    private ICallback<AsyncMonitor<Item>> getItemCallback() {
        // Overrides both DefaultCallback methods, so failures are counted here rather than logged.
        return new DefaultCallback<AsyncMonitor<Item>>(mContext) {
            @Override
            public void failure(ClientException ex)
            {
                countDone++;
                checkEndTask();
            }

            @Override
            public void success(AsyncMonitor monitor)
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
            progressDialog.setMessage(mContext.getString(R.string.txt_copying));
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

    public void copyItem(final FileOneDrive fileOneDrive)
    {

        // Without a client the item counts as done but not successful, so the batch can still
        // finish and the item is included in the failure count.
        if (oneDriveClient == null) {
            AppLogger.log("oneDriveClient NULL");
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_synchronize_failed));
            countDone++;
            checkEndTask();
            return;
        }
        isRunning = true;
        // The destination folder is identified by id alone, taken from the parentId given at
        // construction.
        ItemReference newParent = new ItemReference();
        newParent.id = parentId;

        // Copies the item under its current name; the result arrives later through
        // getItemCallback.
        oneDriveClient
                .getDrive()
                .getItems(fileOneDrive.id)
                .getCopy(fileOneDrive.name, newParent)
                .buildRequest()
                .post(getItemCallback());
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
