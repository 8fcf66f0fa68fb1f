/*
 * Uploads a locally saved text file to Dropbox in overwrite mode, covering both saving a new file
 * and writing over an existing one. The outer class takes the shared Dropbox client, initializing
 * it first if none exists yet, and callers pass that client into the task. The task shows a
 * non-cancelable progress dialog and streams the file up in the background. It reports success,
 * the message and the uploaded file's id through a CloudActionMessageObject, then dismisses the
 * dialog and toasts the message.
 */
package com.valrinor.filemanager.viewer.texteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.dropbox.DropboxClientFactory;
import com.valrinor.filemanager.models.CloudActionMessageObject;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.FileInputStream;
import java.io.IOException;

public class EditorDropBoxHelper {
    public Activity activity;
    public DbxClientV2 mDbxClient;

    public EditorDropBoxHelper(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        // If the factory has no client yet, the Dropbox client is initialized with the activity
        // and then fetched again.
        mDbxClient = DropboxClientFactory.getClient();
        if (mDbxClient == null) {
            UDCloudHelper.getInstance().initDropBoxClient(activity);
            mDbxClient = DropboxClientFactory.getClient();
        }
    }

    public static class CreateNewFileInDropBox extends AsyncTask<String, Void, CloudActionMessageObject> {
        public Activity activity;
        public DbxClientV2 mDbxClient;
        public ProgressDialog dialog;

        public CreateNewFileInDropBox(Activity activity, DbxClientV2 mDbxClient) {
            this.activity = activity;
            this.mDbxClient = mDbxClient;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.message_saving_file));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public CloudActionMessageObject doInBackground(String... fileParams) {
            // Expects name, parent path or file id, and local path. The stream opened in
            // try-with-resources is closed whether the upload succeeds or throws.
            String name = fileParams[0];
            String path = fileParams[1];
            String localFilePath = fileParams[2];
            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            FileMetadata fileMetadata = null;
            try (FileInputStream inputStream = new FileInputStream(localFilePath)) {
                // The target is parent path, "/" and name, so "/notes" and "a.txt" give
                // "/notes/a.txt". OVERWRITE replaces any file already at that path.
                // An edit passes the file's own id ("id:...") as the path, which is written over.
                fileMetadata = mDbxClient.files().uploadBuilder(path.startsWith("id:") ? path : path + "/" + name)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
                // The network is checked only after a failure, to choose between the no-network
                // message and the generic failure message; no check is made before the upload.
                if (!Utils.isNetworkConnect(activity)) {
                    return actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
                }
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }
            // A null metadata after the upload counts as a failed save.
            if (fileMetadata == null) {
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }
            AppLogger.log("upload file ID : " + fileMetadata.getId());
            // The returned id is Dropbox's id for the written file, the form a later edit passes
            // back as its "id:" path.
            return actionMessageObject.success(true).message(activity.getString(R.string.message_save_file_success))
                    .id(fileMetadata.getId());
        }

        @Override
        public void onPostExecute(CloudActionMessageObject object) {
            super.onPostExecute(object);
            dialog.dismiss();
            CommonUtils.AppUtils.toast(activity, object.getMessage());
        }
    }
}
