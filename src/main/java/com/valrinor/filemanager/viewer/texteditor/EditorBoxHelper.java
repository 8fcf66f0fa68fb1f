/*
 * Uploads a locally saved text file to Box, either as a new version of an existing file or as a
 * new file in a folder. The outer class configures the Box client and opens a session bound to the
 * activity, producing a BoxApiFile that callers pass into either task. Each task shows a progress
 * dialog and runs the upload off the main thread. It packs success, message and file id into a
 * CloudActionMessageObject, then dismisses the dialog and toasts that message.
 */
package com.valrinor.filemanager.viewer.texteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.models.CloudActionMessageObject;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;

public class EditorBoxHelper {
    public BoxApiFile mBoxApiFile;
    public Activity activity;

    public EditorBoxHelper(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * Client configuration runs before the BoxSession is created, and the resulting BoxApiFile is
     * the one callers hand to the tasks.
     */
    private void init() {
        UDCloudHelper.getInstance().configureBoxClient();
        BoxSession boxSession = new BoxSession(activity);
        mBoxApiFile = new BoxApiFile(boxSession);
    }

    public static class EditFileInBox extends AsyncTask<String, Void, CloudActionMessageObject> {
        public Activity activity;
        public BoxApiFile mBoxApiFile;
        public ProgressDialog dialog;

        public EditFileInBox(Activity activity, BoxApiFile mBoxApiFile) {
            this.activity = activity;
            this.mBoxApiFile = mBoxApiFile;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.message_saving_file));
            dialog.show();
        }

        @Override
        public CloudActionMessageObject doInBackground(String... fileParams) {
            // Expects name, file id and local path in that order; an array shorter than three
            // throws ArrayIndexOutOfBoundsException.
            String name = fileParams[0];
            String id = fileParams[1];
            String localFilePath = fileParams[2];
            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            // Without a connection no upload is tried, and the network message is returned at
            // once.
            if (!Utils.isNetworkConnect(activity)) {
                return actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
            }
            try {
                // Sends the local file as a new version of the Box file with this id, with a
                // timeout of 10000 on the request. The file keeps its id, so the success result
                // echoes back the id that was passed in.
                BoxFile boxFile = mBoxApiFile.getUploadNewVersionRequest(new File(localFilePath), id).setTimeOut(10000).send();
                if (boxFile == null) {
                    // A null reply is treated as a failed save, the same as a BoxException.
                    return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
                } else {
                    return actionMessageObject.id(id).success(true).message(activity.getString(R.string.message_save_file_success));
                }
            } catch (BoxException e) {
                // The exception is logged and turned into the same failure message as a null
                // reply, so the result reports success false instead of the exception reaching the
                // caller.
                AppLogger.logException(e);
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }
        }

        @Override
        public void onPostExecute(CloudActionMessageObject object) {
            super.onPostExecute(object);
            // Runs on the main thread after doInBackground, so the dialog from onPreExecute is
            // dismissed before the toast shows the result message.
            dialog.dismiss();
            CommonUtils.AppUtils.toast(activity, object.getMessage());
        }
    }

    public static class CreateNewFileInBox extends AsyncTask<String, Void, CloudActionMessageObject> {
        public Activity activity;
        public BoxApiFile mBoxApiFile;
        public ProgressDialog dialog;

        public CreateNewFileInBox(Activity activity, BoxApiFile mBoxApiFile) {
            this.activity = activity;
            this.mBoxApiFile = mBoxApiFile;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.message_saving_file));
            // Unlike the edit task, this dialog cannot be dismissed by the user while the file is
            // created.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public CloudActionMessageObject doInBackground(String... fileParams) {
            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            // Expects name, parent folder id and local path. Unlike an edit, the name is sent with
            // the upload, and the result carries the id Box assigns to the new file.
            String name = fileParams[0];
            String ParentId = fileParams[1];
            String localFilePath = fileParams[2];
            if (!Utils.isNetworkConnect(activity)) {
                return actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
            }

            try {
                BoxFile boxFile = mBoxApiFile.getUploadRequest(new File(localFilePath), ParentId).setFileName(name).setTimeOut(10000).send();
                if (boxFile == null) {
                    return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
                } else {
                    return actionMessageObject.success(true).message(activity.getString(R.string.message_save_file_success)).id(boxFile.getId());
                }
            } catch (BoxException e) {
                AppLogger.logException(e);
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }
        }

        @Override
        public void onPostExecute(CloudActionMessageObject object) {
            super.onPostExecute(object);
            dialog.dismiss();
            CommonUtils.AppUtils.toast(activity, object.getMessage());
        }
    }
}
