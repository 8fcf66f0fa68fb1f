/*
 * Lists the children of a OneDrive folder, with thumbnails, through one asynchronous SDK request
 * per getListFile call. The callback clears isRunning and passes the result on to the listener.
 * The listener is skipped once cancel has been set. parse turns the page's raw JSON into
 * FileOneDrive models and is shared with the folder picker's task.
 */
package com.valrinor.filemanager.controller.onedrive;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.ItemCollectionPage;
import com.valrinor.filemanager.models.onedrive.FileOneDrive;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;

import debug.log.AppLogger;

import java.util.List;

/**
 * Lists the children of a OneDrive folder, with their thumbnails, and hands them to
 * refreshListFileOneDrive (null when the request failed). After cancel() the answer is dropped.
 */
public class OneDriveListFilesTask {
    public final Context mContext;
    public final IOneDriveClient oneDriveClient;
    public final DetailsCloudListener detailsCloudListener;
    /**
     * Both flags are volatile, so a change made on one thread is seen by the thread that runs the
     * request callback.
     */
    public volatile boolean isRunning = false;
    /**
     * Nothing clears this flag, so after cancel() no later getListFile on this instance reaches
     * the listener.
     */
    public volatile boolean cancel = false;

    public OneDriveListFilesTask(Context context, IOneDriveClient oneDriveClient, DetailsCloudListener detailsCloudListener) {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.detailsCloudListener = detailsCloudListener;
    }

    public void getListFile(final String itemId) {
        isRunning = true;
        // Expanding "thumbnails" makes the service return each child's thumbnail set within the
        // same page.
        oneDriveClient.getDrive().getItems(itemId).getChildren().buildRequest().expand("thumbnails")
                .get(new DefaultCallback<ItemCollectionPage>(mContext) {
                    @Override
                    public void success(ItemCollectionPage page) {
                        isRunning = false;
                        if (!cancel) {
                            // The second argument is always null here; parse(page) can itself be
                            // null when the JSON doesn't map.
                            detailsCloudListener.refreshListFileOneDrive(itemId, null, parse(page));
                        }
                    }

                    @Override
                    public void failure(ClientException error) {
                        // DefaultCallback's own failure handling runs first; the listener then
                        // gets a null list, so it can tell failure from an empty folder.
                        super.failure(error);
                        isRunning = false;
                        if (!cancel) {
                            detailsCloudListener.refreshListFileOneDrive(itemId, null, null);
                        }
                    }
                });
    }

    /**
     * The items of the page's raw "value" array.
     */
    public static List<FileOneDrive> parse(ItemCollectionPage page) {
        // Any parse exception is logged and turned into null, so callers must accept a null list.
        try {
            return new Gson().fromJson(page.getRawObject().get("value"), new TypeToken<List<FileOneDrive>>() {
            }.getType());
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void cancel() {
        cancel = true;
        isRunning = false;
    }
}
