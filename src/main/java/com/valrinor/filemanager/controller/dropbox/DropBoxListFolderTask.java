/*
 * Lists one Dropbox folder on a worker thread for a folder picker and reports only its subfolders
 * to a CloudDataLoadForPickerListener. onPreExecute sets the running flag and tells the listener
 * loading began. doInBackground follows the listing cursor page by page into one merged result.
 * onPostExecute turns each folder entry into a FileCloudInfo and passes the list, or the error
 * message, to the listener under the same folderId.
 */
package com.valrinor.filemanager.controller.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.CloudDataLoadForPickerListener;

import java.util.ArrayList;
import java.util.List;

public class DropBoxListFolderTask extends AsyncTask<String, Void, ListFolderResult> {

    /**
     * Set true in onPreExecute and false in onPostExecute or onCancelled; volatile so a thread
     * reading isRunning() sees the latest write.
     */
    public volatile boolean isRunning = false;
    public final Context mContext;
    public final DbxClientV2 mDbxClient;
    public final CloudDataLoadForPickerListener mCallback;
    public Exception mException;
    /**
     * The folder to list and the key passed back in every listener call.
     */
    public String folderId;

    public DropBoxListFolderTask(final Context context, String folderId, final DbxClientV2 dbxClient, final CloudDataLoadForPickerListener callback) {
        mContext = context;
        mDbxClient = dbxClient;
        mCallback = callback;
        this.folderId = folderId;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        isRunning = false;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
        // Only this call checks for a null listener; onPostExecute calls mCallback without a
        // check.
        if (mCallback != null) {
            mCallback.startLoadData(folderId);
        }
    }

    @Override
    public ListFolderResult doInBackground(String... params) {
        try {
            // The folder comes from the constructor's folderId; the params given to execute are
            // not read.
            ListFolderResult result = mDbxClient.files().listFolder(folderId);
            List<Metadata> entries = new ArrayList<>(result.getEntries());
            // Each page carries a cursor, and following it until getHasMore is false gathers every
            // entry, e.g. pages of 3, 3 and 1 entries give one list of 7.
            while (result.getHasMore()) {
                result = mDbxClient.files().listFolderContinue(result.getCursor());
                entries.addAll(result.getEntries());
            }
            // Rebuilds one result from the merged entries with the last page's cursor; hasMore is
            // false because the loop only ends then.
            return new ListFolderResult(entries, result.getCursor(), result.getHasMore());
        } catch (DbxException exception) {
            // Kept for onPostExecute on the UI thread, which checks it instead of the null return
            // value.
            mException = exception;
        }
        return null;
    }

    @Override
    public void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        isRunning = false;
        if (mException != null) {
            mCallback.failLoadData(folderId, mException.getMessage());
        } else {
            List<FileInfo> fileInfos = new ArrayList<>();
            for (Metadata metadata : result.getEntries()) {
                // Files and other entry types are skipped, so the picker sees folders only.
                if(metadata instanceof FolderMetadata){
                    FileCloudInfo item = new FileCloudInfo();
                    // The display path is stored as the id, which is the same kind of path that
                    // listFolder takes.
                    item.id = metadata.getPathDisplay();
                    // Folder entries are not read for a time, so modifyTime is set to -1.
                    item.modifyTime = -1L;
                    item.setName(metadata.getName());
                    fileInfos.add(item);
                }
            }
            mCallback.successLoadData(folderId, fileInfos);
        }
    }
}
