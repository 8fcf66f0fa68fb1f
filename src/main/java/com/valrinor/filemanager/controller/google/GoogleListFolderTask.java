/*
 * An AsyncTask that fetches the subfolders of one Drive folder for a picker. onPreExecute tells
 * the listener that loading has started. doInBackground pages through a list query until Drive
 * returns no next page token, turning each folder into a FileCloudInfo. onPostExecute reports
 * either the failure message or the whole list. An error on any page stops the loop, keeps the
 * exception, and leaves out every folder gathered up to that point.
 */
package com.valrinor.filemanager.controller.google;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.models.FileCloudInfo;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.cloud.CloudDataLoadForPickerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subfolders of a Google Drive folder, all pages, for the folder picker.
 */
public class GoogleListFolderTask extends AsyncTask<Void, Void, List<FileInfo>> {
    public Drive mService;
    public String mFolderId;
    public CloudDataLoadForPickerListener mCallback;
    public Exception mException;

    public GoogleListFolderTask(Context context, String folderId, GoogleAccountCredential credential,
            CloudDataLoadForPickerListener callback) {
        this.mFolderId = folderId;
        this.mCallback = callback;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        this.mService = new Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(context.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        mCallback.startLoadData(mFolderId);
    }

    @Override
    public List<FileInfo> doInBackground(Void... params) {
        List<FileInfo> folders = new ArrayList<>();
        String pageToken = null;
        try {
            do {
                // The query keeps only untrashed items whose parent is mFolderId and whose MIME
                // type is the Drive folder type. The fields ask only for the next page token and
                // each folder's id, name and modified time.
                FileList result = mService.files().list()
                        .setQ("'" + mFolderId + "' in parents and mimeType = 'application/vnd.google-apps.folder'"
                                + " and trashed = false")
                        .setPageToken(pageToken)
                        .setFields("nextPageToken, files(id, name, modifiedTime)")
                        .execute();
                for (File file : result.getFiles()) {
                    FileCloudInfo item = new FileCloudInfo();
                    item.id = file.getId();
                    item.setName(file.getName());
                    // A missing modified time is stored as -1. Otherwise the DateTime's value in
                    // milliseconds since the epoch is used.
                    item.modifyTime = file.getModifiedTime() == null ? -1L : file.getModifiedTime().getValue();
                    folders.add(item);
                }
                // A null token means the last page has been read, which ends the loop. For
                // example, if Drive splits the folders over three pages, three requests are made
                // and all their folders go into one list.
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
        } catch (Exception e) {
            mException = e;
        }
        return folders;
    }

    @Override
    public void onPostExecute(List<FileInfo> folders) {
        super.onPostExecute(folders);
        // Any exception on any page sends only its message to the listener, never a partial list.
        if (mException != null) {
            mCallback.failLoadData(mFolderId, mException.getMessage());
        } else {
            mCallback.successLoadData(mFolderId, folders);
        }
    }
}
