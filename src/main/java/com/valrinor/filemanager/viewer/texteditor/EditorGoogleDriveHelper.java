/*
 * Saves a locally written text file to Google Drive, either creating it under a parent folder or
 * replacing the content and name of an existing file. The outer class builds one Drive service
 * from an OAuth2 account credential, reading the account name from stored settings. Callers pass
 * that service into either task. Each task shows a progress dialog and uploads the file as
 * text/plain in the background. It reports success, a message and the Drive file id through a
 * CloudActionMessageObject, then dismisses the dialog and toasts the message.
 */
package com.valrinor.filemanager.viewer.texteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.center.GoogleCloudCenter;
import com.valrinor.filemanager.models.CloudActionMessageObject;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

public class EditorGoogleDriveHelper {
    public Activity activity;
    public Drive googleDrive;
    public GoogleAccountCredential googleAccountCredential;

    public EditorGoogleDriveHelper(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        //initGoogleDrive
        try {
            // The credential uses the scopes from GoogleCloudCenter and retries with exponential
            // back-off. Any exception while setting it up is logged, and the service is still
            // built below.
            googleAccountCredential = GoogleAccountCredential.usingOAuth2(
                    activity, Arrays.asList(GoogleCloudCenter.SCOPES))
                    .setBackOff(new ExponentialBackOff());
            // The account chosen earlier is read from stored settings under GOOGLE_ACCOUNT_NAME
            // and selected on the credential.
            String accountName = CommonUtils.AppUtils.get(activity, "GOOGLE_ACCOUNT_NAME", "");
            googleAccountCredential.setSelectedAccountName(accountName);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The google.drive.server system property can override the root URL; otherwise the
        // library's default Drive endpoint is used. The app name labels the requests.
        googleDrive = new Drive.Builder(
                transport, jsonFactory, googleAccountCredential)
                .setApplicationName(activity.getString(R.string.app_name))
                .setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    public static class CreateNewFileInGoogleDrive extends AsyncTask<String, Void, CloudActionMessageObject> {
        public Activity activity;
        public Drive googleDrive;
        public ProgressDialog dialog;

        public CreateNewFileInGoogleDrive(Activity activity, Drive googleDrive) {
            this.activity = activity;
            this.googleDrive = googleDrive;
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
            File googleFile = new File();
            // Expects file name, parent folder id and local path in that order; an array shorter
            // than three throws before the network check.
            String name = fileParams[0];
            String parentId = fileParams[1];
            String localFilePath = fileParams[2];
            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            if (!Utils.isNetworkConnect(activity)) {
                return actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
            }
            googleFile.setName(name);
            googleFile.setMimeType("text/plain");
            // The new file is placed in exactly one parent folder, the one with the given id.
            googleFile.setParents(Collections.singletonList(parentId));
            java.io.File contentFile = new java.io.File(localFilePath);
            // Content is streamed from the local file with the same text/plain type that is set on
            // the metadata.
            FileContent cont = new FileContent("text/plain", contentFile);
            try {
                // setFields("id") asks Drive to return only the id, which is all the result needs.
                googleFile = googleDrive.files()
                        .create(googleFile, cont)
                        .setFields("id")
                        .execute();
            } catch (IOException e) {
                AppLogger.logException(e);
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }
            // A null reply is treated as a failed save, the same as an IOException.
            if (googleFile == null) {
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            } else {
                return actionMessageObject.success(true).message(activity.getString(R.string.message_save_file_success)).id(googleFile.getId());
            }
        }

        @Override
        public void onPostExecute(CloudActionMessageObject object) {
            super.onPostExecute(object);
            dialog.dismiss();
            CommonUtils.AppUtils.toast(activity, object.getMessage());
        }
    }

    public static class EditFileInGoogleDrive extends AsyncTask<String, Void, CloudActionMessageObject> {
        public Activity activity;
        public Drive googleDrive;
        public ProgressDialog dialog;

        public EditFileInGoogleDrive(Activity activity, Drive googleDrive) {
            this.activity = activity;
            this.googleDrive = googleDrive;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.message_saving_file));
            // Unlike the create task, this dialog is left cancelable.
            dialog.show();
        }

        @Override
        public CloudActionMessageObject doInBackground(String... fileParams) {
            File googleFile = new File();
            // Expects the new name, the id of the Drive file to overwrite and the local path.
            String name = fileParams[0];
            String id = fileParams[1];
            String localFilePath = fileParams[2];
            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            if (!Utils.isNetworkConnect(activity)) {
                return actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
            }
            // The metadata sets only name and type and no parents, so the update renames the file
            // and replaces its content without moving it.
            googleFile.setName(name);
            googleFile.setMimeType("text/plain");
            java.io.File contentFile = new java.io.File(localFilePath);
            FileContent cont = new FileContent("text/plain", contentFile);
            try {
                googleFile = googleDrive.files()
                        .update(id, googleFile, cont).setFields("id")
                        .execute();
            } catch (IOException e) {
                AppLogger.logException(e);
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }
            if (googleFile == null) {
                return actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            } else {
                // The result carries the id that was passed in, since an update keeps the same
                // Drive file.
                return actionMessageObject.id(id).success(true).message(activity.getString(R.string.message_save_file_success));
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
