/*
 * Connects the app to a Box account and hands each file operation to a background task or to the
 * shared cloud upload/download helper. The Box SDK reports sign-in, sign-in failure and sign-out
 * through the AuthListener callbacks here, which pass the results on to the cloud screen and the
 * logout listener on the UI thread. getListFiles builds the session and the folder and file API
 * objects, and every later operation reuses those objects. Uploads and downloads are not run here:
 * they are packed into CloudFileUpload or CloudFileDownload records tagged "BOX" and passed to
 * UDCloudHelper.
 */
package com.valrinor.filemanager.controller.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.utils.CommonUtils;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.CloudApiCenter;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.box.BoxCopyListItemsTask;
import com.valrinor.filemanager.controller.box.BoxCreateFolderTask;
import com.valrinor.filemanager.controller.box.BoxDeleteListItemsTask;
import com.valrinor.filemanager.controller.box.BoxListFilesTask;
import com.valrinor.filemanager.controller.box.BoxListFoldersTask;
import com.valrinor.filemanager.controller.box.BoxMoveListItemsTask;
import com.valrinor.filemanager.controller.box.BoxRenameItemTask;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.models.UserAccount;
import com.valrinor.filemanager.ui.cloud.CloudDataLoadForPickerListener;
import com.valrinor.filemanager.ui.cloud.CloudFragmentListener;
import com.valrinor.filemanager.ui.cloud.DetailsCloudListener;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the session's auth listener, so a single instance receives the sign-in and sign-out
 * results for the sessions it creates.
 */
public class BoxCenter implements BoxAuthentication.AuthListener {

    /**
     * The folder and file API objects are assigned only in getListFiles. Rename, delete, move,
     * copy, create-folder and folder-picker listing all pass these fields to their tasks, so
     * getListFiles must run before any of them.
     */
    public BoxApiFolder mFolderApi;
    public Context mContext;
    public BoxApiFile mFileApi;
    /**
     * Replaced with a new BoxSession on each login, logout and file listing rather than kept for
     * the life of the object.
     */
    public BoxSession mSession = null;
    public CloudFragmentListener cloudFragmentListener;
    public DetailsCloudListener detailsCloudListener;
    public CloudApiCenter.LogoutListener logoutListener;
    public String accountName;
    public String email;
    public BoxSession mOldSession = null;
    /**
     * Kept so onNetworkDisconnected can cancel the listing that is in progress.
     */
    public BoxListFilesTask listBoxFilesTask;

    /**
     * The Box configuration is set before anything else, so a session created later by loginBox or
     * getListFiles already sees the client settings.
     */
    public BoxCenter(Context context,
                     CloudFragmentListener cloudFragmentListener,
                     DetailsCloudListener detailsCloudListener) {
        this.mContext = context;
        this.cloudFragmentListener = cloudFragmentListener;
        this.detailsCloudListener = detailsCloudListener;
        configureClient();
    }

    /**
     * These are static BoxConfig fields, so they apply to every Box session in the process, not
     * only to this instance.
     */
    private void configureClient() {
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        BoxConfig.REDIRECT_URL = "https://app.box.com";
    }


    /**
     * authenticate starts the SDK's interactive sign-in. The outcome arrives later through
     * onAuthCreated or onAuthFailure, because this object is registered as the session's listener
     * first.
     */
    public void loginBox() {
        mSession = new BoxSession(mContext);
        mSession.setSessionAuthListener(BoxCenter.this);
        mSession.authenticate(mContext);
    }

    /**
     * The listener is stored in a field so onLoggedOut can reach it when the SDK calls back later.
     */
    public void logOutBox(CloudApiCenter.LogoutListener logoutListener) {
        try {
            this.logoutListener = logoutListener;
            mSession = new BoxSession(mContext);
            mSession.setSessionAuthListener(BoxCenter.this);
            // With no stored user id nothing is logged out, no progress is shown and the listener
            // is never called. Only a signed-in session shows the wait dialog, which onLoggedOut
            // dismisses.
            if (mSession.getUserId() != null && !mSession.getUserId().isEmpty()) {
                Utils.showProgress(mContext, mContext.getString(R.string.lbl_please_wait));
                mSession.logout();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * With no network the user sees a toast and no session or API objects are created, so
     * operations that depend on them stay unusable.
     */
    public void getListFiles(String folderId) {
        if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));

            return;
        }

        // A new session is built on every listing, and the API fields are rebuilt from it. Calling
        // this again therefore also refreshes the objects the other operations use.
        mSession = new BoxSession(mContext);
        mFolderApi = new BoxApiFolder(mSession);
        mFileApi = new BoxApiFile(mSession);

        listBoxFilesTask = new BoxListFilesTask(mContext, folderId, mFolderApi, detailsCloudListener);
        listBoxFilesTask.execute();


    }

    /**
     * The result goes to the picker listener rather than detailsCloudListener. It depends on
     * mFolderApi from an earlier getListFiles.
     */
    public void getListFolder(String folderId, CloudDataLoadForPickerListener folderLoadForPickerListener) {
        new BoxListFoldersTask(mContext, folderId, mFolderApi, folderLoadForPickerListener).execute();
    }

    /**
     * Both API objects are passed because the item may be a file or a folder, and the new name is
     * handed to the task as its execute argument.
     */
    public void renameItem(BoxItem item, String newName) {
        BoxRenameItemTask task = new BoxRenameItemTask(mContext, item, mFolderApi, mFileApi, detailsCloudListener);
        task.execute(newName);
    }

    /**
     * Like move, copy and create-folder, the task reports back through detailsCloudListener. None
     * of these operations checks the network here.
     */
    public void deleteListItems(List<BoxItem> boxItems) {
        BoxDeleteListItemsTask task = new BoxDeleteListItemsTask(
                mContext,
                mFolderApi,
                mFileApi,
                boxItems,
                detailsCloudListener
        );
        task.execute();
    }

    public void moveListItems(String remote_folder_path, List<BoxItem> items) {
        BoxMoveListItemsTask task = new BoxMoveListItemsTask(
                mContext,
                remote_folder_path,
                items,
                mFolderApi,
                mFileApi,
                detailsCloudListener
        );
        task.execute();
    }

    public void copyListItems(String remote_folder_path, List<BoxItem> items) {
        BoxCopyListItemsTask task = new BoxCopyListItemsTask(
                mContext,
                remote_folder_path,
                items,
                mFolderApi,
                mFileApi,
                detailsCloudListener
        );
        task.execute();
    }

    public void createFolder(String parentId, String folderName) {
        BoxCreateFolderTask task = new BoxCreateFolderTask(
                mContext,
                parentId,
                mFolderApi,
                detailsCloudListener
        );
        task.execute(folderName);
    }

    /**
     * The SDK may call back off the main thread, so the work is posted to the UI thread. The cast
     * means mContext must be an Activity, or this throws ClassCastException.
     */
    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo info) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                accountName = info.getUser().getName();
                email = info.getUser().getLogin();

                // The "BOX" tag and the user's name and login become the account shown by the
                // cloud screen. They are also kept in accountName and email.
                UserAccount userAccount = new UserAccount(
                        "BOX",
                        accountName,
                        email
                );

                if (cloudFragmentListener != null) {
                    cloudFragmentListener.onSuccess(userAccount);
                }
            }
        });

    }


    /**
     * A failed sign-in only notifies the screen; the exception itself is not logged or passed on.
     */
    @Override
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cloudFragmentListener != null) {
                    cloudFragmentListener.onFail();
                }
            }
        });
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo info) {
    }

    /**
     * The exception decides the result: non-null reports failure and null reports success. The
     * dismiss call closes the wait dialog opened in logOutBox.
     */
    @Override
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo info, Exception ex) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.dismissCurrentDialog();
                if (logoutListener != null) {
                    if (ex != null) {
                        logoutListener.onFailed();
                    } else {
                        logoutListener.onSuccess();
                    }
                }
            }
        });

    }

    /**
     * The Box request carries the folder id in folder_id, while the Dropbox center fills
     * remote_folder_path instead. The intent must carry a data URI, or getData().toString() throws
     * NullPointerException.
     */
    public void uploadFile(String remote_folder_path, Intent intent) {

        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload cloudFileUpload = new CloudFileUpload();
        cloudFileUpload.folder_id = remote_folder_path;
        cloudFileUpload.uri = intent.getData().toString();
        cloudFileUpload.type = "BOX";

        UDCloudHelper.uploadFileCloud(mContext, cloudFileUpload);
    }

    /**
     * Unlike uploadFile, this sends a list of local paths in paths, so UDCloudHelper gets one
     * record describing the whole batch.
     */
    public void uploadMutliFiles(String remote_folder_path, List<String> paths) {

        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload cloudFileUpload = new CloudFileUpload();
        cloudFileUpload.folder_id = remote_folder_path;
        cloudFileUpload.paths = paths;
        cloudFileUpload.type = "BOX";


        UDCloudHelper.uploadFileCloud(mContext, cloudFileUpload);
    }

    /**
     * The network check and record building happen in startDownload.
     */
    public void downloadFile(BoxFile file, String action_when_done) {
        startDownload(file, action_when_done);
    }

    /**
     * Each file is saved directly under the user's cloud download folder, not under the per-file
     * path from getLocalPathWithBoxFile. The whole list is sent as a single request.
     */
    public void downloadMultiFiles(List<BoxFile> files) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        List<CloudFileDownload> fileDownloads = new ArrayList<>();

        for (BoxFile file : files) {
            CloudFileDownload cloudFileDownload = new CloudFileDownload();
            cloudFileDownload.file_id = file.getId();
            cloudFileDownload.file_name = file.getName();
            cloudFileDownload.type = "BOX";
            // The slash test stops the path from ending up with a doubled or missing separator.
            // For example, "Downloads/" plus "a.txt" gives "Downloads/a.txt", and "Downloads"
            // gives the same through the extra "/".
            String downloadPath = SettingHelper.getCloudDownloadPath(mContext);
            if (downloadPath.endsWith("/")) {
                cloudFileDownload.local_path = new StringBuilder(downloadPath)
                        .append(file.getName()).toString();
            } else {
                cloudFileDownload.local_path = new StringBuilder(downloadPath).append("/")
                        .append(file.getName()).toString();
            }

            cloudFileDownload.action_when_done = "";

            fileDownloads.add(cloudFileDownload);
        }

        // The outer record carries only the type, an empty action and the per-file list, so
        // file_id and local_path stay unset at this level.
        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.type = "BOX";
        cloudFileDownload.action_when_done = "";
        cloudFileDownload.listFiles = fileDownloads;

        UDCloudHelper.downloadFileCloud(mContext, cloudFileDownload);

    }

    /**
     * A single download goes to the path from getLocalPathWithBoxFile and keeps the caller's
     * action_when_done, so the helper can act on the file once it arrives.
     */
    private void startDownload(BoxFile file, String action_when_done) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.file_id = file.getId();
        cloudFileDownload.file_name = file.getName();
        cloudFileDownload.type = "BOX";
        cloudFileDownload.local_path = getLocalPathWithBoxFile(file);
        cloudFileDownload.action_when_done = action_when_done;

        UDCloudHelper.downloadFileCloud(mContext, cloudFileDownload);

    }

    /**
     * The path is built from the "BOX" tag, file id and name, so two files with the same name but
     * different ids can get different local paths.
     */
    public String getLocalPathWithBoxFile(BoxFile file) {
        return Utils.getDataPathDownload(mContext, "BOX", file.getId(), file.getName());
    }


    /**
     * Only the file listing is cancelled. Tasks for other operations and the upload and download
     * work keep running.
     */
    public void onNetworkDisconnected() {
        if (listBoxFilesTask != null && listBoxFilesTask.isRunning()) {
            listBoxFilesTask.cancel(true);
        }
    }

}
