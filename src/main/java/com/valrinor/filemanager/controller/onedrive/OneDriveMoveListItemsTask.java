/*
 * Moves a list of OneDrive items under one parent folder by sending one patch request per item id,
 * all started from the constructor right after the progress dialog is shown. Each request's
 * callback updates counters shared by all requests, then runs a completion check. The check acts
 * once every id has been answered: it shows a toast with the success and failure counts, closes
 * the dialog and asks the listener to reload.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.StringUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;

import debug.log.AppLogger;

import java.util.List;

public class OneDriveMoveListItemsTask {

    /**
     * Set true once a request is sent, and back to false when the last item is answered or on
     * cancel.
     */
    public boolean isRunning = false;
    public boolean cancel = false;
    public final Context mContext;
    public ProgressDialog progressDialog;
    public final IOneDriveClient oneDriveClient;
    public List<String> listItems;
    public String parentId;
    /**
     * Items answered so far, whether they succeeded or not. It counts up toward listItems.size().
     */
    public int countDone;
    /**
     * The part of countDone whose patch succeeded. countDone minus this gives the failure count
     * shown in the toast.
     */
    public int countSuccess;
    public final DetailsCloudListener detailsCloudListener;

    public OneDriveMoveListItemsTask(Context context, IOneDriveClient oneDriveClient, String parentId, List<String> listItems, DetailsCloudListener detailsCloudListener) {
        mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.listItems = listItems;
        this.parentId = parentId;
        this.detailsCloudListener = detailsCloudListener;
        showDialog();
        for (String id : listItems) {
            moveItem(id);
        }
    }


    /**
     * Called after every answer but acts only on the last one, so the toast, dismissal and reload
     * happen once. With 3 ids, 2 successes and 1 failure, it fires on the third call and reports 2
     * moved and 1 failed.
     */
    private void checkEndTask() {
        if (countDone == listItems.size()) {
            CommonUtils.AppUtils.toast(mContext, StringUtils.moveItemsMessage(mContext, countSuccess, countDone - countSuccess));
            isRunning = false;
            dismissDialog();
            if (detailsCloudListener != null)
                detailsCloudListener.shouldReloadData(true);
        }

    }

    /**
     * Gives a new callback for each request. Both paths only touch the shared counters and then
     * test for completion.
     */
    private ICallback<Item> getItemCallback() {
        return new DefaultCallback<Item>(mContext) {
            @Override
            public void failure(ClientException error) {
                countDone++;
                checkEndTask();
            }

            @Override
            public void success(Item item) {
                countDone++;
                countSuccess++;
                checkEndTask();
            }
        };
    }


    /**
     * Any exception while creating or showing the dialog is swallowed, so the moves still get
     * sent.
     */
    private void showDialog() {
        try {

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.message_moving));
            progressDialog.setCancelable(true);
            progressDialog.show();


        } catch (Exception e) {
        }
    }

    /**
     * Closes the dialog and marks the task stopped. The counters are left as they are.
     */
    public void cancel() {
        AppLogger.log("Cancel OneDriveListFilesTask");

        dismissDialog();

        isRunning = false;
        cancel = true;

    }


    /**
     * Clears the reference after dismissing, so a second call does nothing. Exceptions are logged,
     * not thrown.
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


    public void moveItem(String id) {
        // Returning here produces no callback, so the item is counted as done here instead.
        if (oneDriveClient == null) {
            AppLogger.log("oneDriveClient NULL");
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_synchronize_failed));
            countDone++;
            checkEndTask();
            return;
        }


        isRunning = true;

        // The patch body sets only the parent reference to parentId, and that is what moves the
        // item.
        ItemReference itemReference = new ItemReference();
        itemReference.id = parentId;
        Item item = new Item();
        item.parentReference = itemReference;
        oneDriveClient.getDrive().getItems(id).buildRequest().patch(item, getItemCallback());
    }
}
