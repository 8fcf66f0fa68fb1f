/*
 * A caller on the UI thread may set showDialog, then calls execute. onPreExecute marks the task as
 * running and may show a dialog. doInBackground asks Drive for one page and merges it with the
 * pages kept in the static sLoadedItems map. onPostExecute, or onCancelled, clears the running
 * flag and the dialog. The map is shared by every instance, so a first-page request for a folder
 * starts that folder's list over, and each later page appends to it. On any failure the listener
 * gets null files.
 */
package com.valrinor.filemanager.controller.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.Constants;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one page of the items in a Google Drive folder. execute takes the page token ("" for the
 * first page); the items of this and the earlier pages, and the next page's token, go to
 * refreshListFileGoogleDrive. When Drive asks the user for consent, its screen is started with
 * request code REQUEST_AUTHORIZATION and isRequestToken() turns true.
 */
public class GoogleListItemsTask extends AsyncTask<String, Void, List<File>> {
    /**
     * Drive returns the next page token plus only these fields for each item, so every other File
     * property is null in the results.
     */
    public static final String FIELDS = "nextPageToken, files(id, name, mimeType, modifiedTime, createdTime, size, "
            + "iconLink, thumbnailLink, parents)";

    /** The items of the pages loaded so far, by folder id. */
    private static final Map<String, List<File>> sLoadedItems = new HashMap<>();

    public Drive mService;
    public Context mContext;
    public String mFolderId;
    public DetailsCloudListener mCallBack;
    public String mNextPageToken;
    public ProgressDialog progressDialog;
    /**
     * The three flags are volatile because the caller can read them through the getters while the
     * task runs on another thread.
     */
    public volatile boolean showDialog = false;
    public volatile boolean isRunning = false;
    /**
     * requestToken is set on the worker thread and never cleared, so it stays true for the rest of
     * this task's life.
     */
    public volatile boolean requestToken = false;

    public GoogleListItemsTask(Context context, String folderId, GoogleAccountCredential credential,
            DetailsCloudListener callBack) {
        this.mContext = context;
        this.mFolderId = folderId;
        this.mCallBack = callBack;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        this.mService = new Drive.Builder(transport, jsonFactory, credential)
                .setApplicationName(this.mContext.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();
    }

    /**
     * Must be called before execute, because onPreExecute reads the flag only once.
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isRequestToken() {
        return requestToken;
    }

    /**
     * Does nothing when no dialog was created (showDialog was false) or when it is already closed.
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
        if (showDialog) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.lbl_loading_data));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    @Override
    public List<File> doInBackground(String... params) {
        // A missing, null or empty token all mean the first page. For example, execute("") and
        // execute() both start the folder's list over.
        String pageToken = params.length > 0 && params[0] != null && !params[0].isEmpty() ? params[0] : null;
        try {
            FileList result = mService.files().list()
                    .setQ("'" + mFolderId + "' in parents and trashed = false")
                    .setPageToken(pageToken)
                    .setFields(FIELDS)
                    .execute();
            // Set before the merge. It is null when this page was the last one.
            mNextPageToken = result.getNextPageToken();
            // A next page is handed on after the pages already loaded, since the fragment shows the
            // list it gets as the whole folder.
            List<File> items = pageToken == null ? new ArrayList<File>()
                    : new ArrayList<>(sLoadedItems.getOrDefault(mFolderId, new ArrayList<File>()));
            // For example, a first page of 100 items stores 100. A following page of 40 returns
            // and stores all 140 for the folder.
            items.addAll(result.getFiles());
            // The merged list replaces the folder's older entry, so the next page's request builds
            // on it.
            sLoadedItems.put(mFolderId, items);
            return items;
        } catch (UserRecoverableAuthIOException e) {
            // The consent screen is started from the listener when it is a Fragment, so the result
            // comes back to that fragment. Otherwise mContext is cast to an Activity and must be
            // one.
            requestToken = true;
            if (mCallBack instanceof Fragment) {
                ((Fragment) mCallBack).startActivityForResult(e.getIntent(), Constants.REQUEST_AUTHORIZATION);
            } else {
                ((Activity) mContext).startActivityForResult(e.getIntent(), Constants.REQUEST_AUTHORIZATION);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Reached after either catch, so the listener gets null files on any failure.
        return null;
    }

    @Override
    public void onPostExecute(List<File> files) {
        super.onPostExecute(files);
        isRunning = false;
        dismissDialog();
        // Gets the merged list, or null after a failure, together with the token for the next
        // page.
        mCallBack.refreshListFileGoogleDrive(mFolderId, mNextPageToken, files);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel. The flag and dialog
        // are cleared here, and the listener is not told anything.
        isRunning = false;
        dismissDialog();
    }
}
