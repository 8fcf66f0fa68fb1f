/*
 * Connects the app to a Dropbox account and sends each file operation to a background task that
 * uses the shared client from DropboxClientFactory. The access token and user id are stored in app
 * preferences: initData restores the token, or takes it from a finished OAuth flow, and builds the
 * client and image loader from it. Sign-in takes two steps, because loginDropBox only sets a flag
 * and opens the browser flow, and getAccountInformation does the rest once the app has returned.
 * File listing retries on network I/O errors using the shared tryGetData counter, which
 * onNetworkDisconnected resets. Uploads and downloads are passed to UDCloudHelper as records
 * tagged "DROPBOX".
 */
package com.valrinor.filemanager.controller.center;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.core.utils.CommonUtils;

import com.dropbox.core.NetworkIOException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.users.FullAccount;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.dropbox.DropBoxListFolderTask;
import com.valrinor.filemanager.controller.dropbox.DropBoxListItemsTask;
import com.valrinor.filemanager.controller.dropbox.DropboxClientFactory;
import com.valrinor.filemanager.controller.dropbox.DropboxCopyListItemsTask;
import com.valrinor.filemanager.controller.dropbox.DropboxCreateFolderTask;
import com.valrinor.filemanager.controller.dropbox.DropboxDeleteListItemsTask;
import com.valrinor.filemanager.controller.dropbox.DropboxMoveListItemsTask;
import com.valrinor.filemanager.controller.dropbox.DropboxRenameItemTask;
import com.valrinor.filemanager.controller.dropbox.GetCurrentAccountTask;
import com.valrinor.filemanager.controller.dropbox.PicassoClient;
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

public class DropBoxCloudCenter {

    public Context mContext;
    public CloudFragmentListener cloudFragmentListener;
    public DetailsCloudListener detailsCloudListener;
    public DropBoxListItemsTask listDropBoxFileTask;
    /**
     * Set by loginDropBox and read by getAccountInformation, so the account lookup runs only once
     * after each started sign-in.
     */
    public boolean login = false;

    /**
     * Counts listing attempts in the current run. It goes up by one on each getListFileDropBox
     * call and is reset to 0 on success, on a non-retryable error and on disconnect.
     */
    public int tryGetData = 0;

    public DropBoxCloudCenter(Context context, CloudFragmentListener cloudFragmentListener, DetailsCloudListener detailsCloudListener) {
        this.mContext = context;
        this.cloudFragmentListener = cloudFragmentListener;
        this.detailsCloudListener = detailsCloudListener;
    }

    /**
     * The stored token wins. If it is empty, the token from a just-finished OAuth flow is saved
     * and used. If neither exists, no client is built, so DropboxClientFactory.getClient() returns
     * whatever it already held.
     */
    public void initData() {
        String accessToken = CommonUtils.AppUtils.get(mContext, "dropbox-access-token", "");
        if (accessToken.isEmpty()) {
            // Auth.getOAuth2Token returns null when no OAuth flow has finished in this process,
            // which is why the result is checked before it is stored.
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                CommonUtils.AppUtils.put(mContext, "dropbox-access-token", accessToken);
                initAndLoadData(accessToken);
            }
        } else {

            initAndLoadData(accessToken);
        }


        // The Dropbox user id is saved only when one is available and differs from the stored one.
        // This runs even when no token was found.
        String uid = Auth.getUid();
        String storedUid = CommonUtils.AppUtils.get(mContext, "dropbox-user-id", "");
        if (uid != null && !uid.equals(storedUid)) {
            CommonUtils.AppUtils.put(mContext, "dropbox-user-id", uid);
        }

    }

    /**
     * The factory client must exist before the image loader is set up, because PicassoClient takes
     * that client as its source.
     */
    public void initAndLoadData(String accessToken) {

        DropboxClientFactory.init(mContext, accessToken);

        PicassoClient.init(mContext, DropboxClientFactory.getClient());

    }

    /**
     * Only the browser sign-in starts here. The token is picked up later, when
     * getAccountInformation calls initData.
     */
    public void loginDropBox() {
        login = true;
        Auth.startOAuth2Authentication(mContext, "YOUR_DROPBOX_APP_KEY");
    }

    /**
     * With the flag unset nothing happens, so calling this again does not repeat the account
     * request.
     */
    public void getAccountInformation() {
        if (login) {
            Utils.showProgress(mContext, mContext.getString(R.string.lbl_please_wait));

            // The flag is cleared before the request, so a second call while this one runs does
            // nothing.
            login = false;
            initData();

            GetCurrentAccountTask getCurrentAccountTask = new GetCurrentAccountTask(DropboxClientFactory.getClient(),
                    new GetCurrentAccountTask.Callback() {
                        @Override
                        public void onComplete(FullAccount result) {

                            UserAccount userAccount = new UserAccount(
                                    "DROPBOX",
                                    result.getName().getDisplayName(),
                                    result.getEmail()
                            );

                            if (cloudFragmentListener != null) {
                                cloudFragmentListener.onSuccess(userAccount);
                            }

                            // The wait dialog is closed on both outcomes. On error the screen
                            // listener gets no callback; the exception is only logged.
                            Utils.dismissCurrentDialog();
                        }

                        @Override
                        public void onError(Exception e) {
                            Utils.dismissCurrentDialog();
                            AppLogger.logException(e);
                        }
                    });

            // The thread pool executor lets this request run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            getCurrentAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * The stored token and user id are cleared at once. Revoking the token needs the network, so
     * it runs on a new thread, and its failure is only logged, with no callback to the UI.
     */
    public void logOutDropBox() {
        try {
            // The token is read before the preference is cleared, since the revoke call below
            // still needs it.
            final String accessToken = CommonUtils.AppUtils.get(mContext, "dropbox-access-token", "");
            CommonUtils.AppUtils.put(mContext, "dropbox-access-token", "");
            CommonUtils.AppUtils.put(mContext, "dropbox-user-id", "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The client is rebuilt from the saved token so the revoke works even if
                        // the factory held no client or another one.
                        DropboxClientFactory.init(mContext, accessToken);
                        DropboxClientFactory.getClient().auth()
                                .tokenRevoke();

                        // The factory client is cleared after the revoke, so any later call to
                        // getClient before initData returns null.
                        DropboxClientFactory.setDbxClient(null);

                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }).start();

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * With no network only a toast is shown and the counter is unchanged. Each run that goes ahead
     * counts as one attempt.
     */
    public void getListFileDropBox(final String mPath) {
        if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        tryGetData = tryGetData + 1;

        listDropBoxFileTask = new DropBoxListItemsTask(
                mContext,
                DropboxClientFactory.getClient(),
                new DropBoxListItemsTask.Callback() {
                    @Override
                    public void onDataLoaded(ListFolderResult result) {

                        // The entries go to the details screen together with the path that was
                        // requested. A successful load resets the attempt counter.
                        detailsCloudListener.refreshListFileDropBoxCloud(mPath, result.getEntries());
                        tryGetData = 0;
                    }

                    @Override
                    public void onError(Exception e) {
                        Utils.dismissCurrentDialog();
                        handleException(mPath, e);

                    }
                });

        listDropBoxFileTask.execute(mPath);
    }


    /**
     * Only NetworkIOException with the device still online is retried, after a 1000 ms delay, and
     * only while tryGetData is below 3. Counting from 0: call 1 sets it to 1 and fails, so it
     * retries; call 2 sets 2 and retries; call 3 sets 3 and fails, so it stops, giving three
     * attempts at most.
     */
    private void handleException(final String mPath, Exception e) {
        if (e instanceof NetworkIOException && Utils.isNetworkConnect(mContext)) {

            // Retry the listing a few times after a short delay
            if (tryGetData < 3) {
                // The no-argument Handler posts to the looper of the thread running this callback.
                // The retry runs initData first so the client is rebuilt from the stored token.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        initData();
                        getListFileDropBox(mPath);
                    }
                };
                handler.postDelayed(r, 1000);
            }

        } else {
            // Any other error, or a network error while offline, ends the run without a retry and
            // resets the counter.
            tryGetData = 0;
        }
    }

    /**
     * The new folder's path is the parent path and name joined by "/". For example "/Docs" and
     * "New" give "/Docs/New", and a parent of "" gives "/New".
     */
    public void createFolder(String parent_path, String name) {
        DropboxCreateFolderTask task = new DropboxCreateFolderTask(mContext,
                DropboxClientFactory.getClient(),
                new DropboxCreateFolderTask.Callback() {
                    @Override
                    public void onFolderCreated() {

                        detailsCloudListener.shouldReloadData(true);

                    }

                    @Override
                    public void onError(Exception e) {

                        CommonUtils.AppUtils.toast(
                                mContext,
                                mContext.getString(R.string.message_create_folder_failed));
                    }
                });

        task.execute(parent_path + "/" + name);

    }

    /**
     * Rename is passed to the task as a source path and a target path. On success the screen is
     * asked to reload; on failure only a toast is shown.
     */
    public void renameItem(String sourcePath, String targetPath) {
        DropboxRenameItemTask task = new DropboxRenameItemTask(
                mContext,
                DropboxClientFactory.getClient(),
                new DropboxRenameItemTask.Callback() {
                    @Override
                    public void onRenameSuccess() {
                        detailsCloudListener.shouldReloadData(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        CommonUtils.AppUtils.toast(
                                mContext,
                                mContext.getString(R.string.message_rename_failed));
                    }
                }
        );

        task.execute(sourcePath, targetPath);

    }

    /**
     * The array becomes the task's execute arguments, one entry for each path to delete.
     */
    public void deleteListFile(String[] listFileDelete) {
        DropboxDeleteListItemsTask task = new DropboxDeleteListItemsTask(
                mContext,
                DropboxClientFactory.getClient(),
                new DropboxDeleteListItemsTask.Callback() {
                    @Override
                    public void onDataDeleted() {
                        detailsCloudListener.shouldReloadData(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        CommonUtils.AppUtils.toast(
                                mContext,
                                mContext.getString(R.string.message_delete_failed));
                    }
                });

        task.execute(listFileDelete);
    }

    /**
     * The task's success callback is named onDataDeleted, but here it means the move finished, and
     * it triggers a reload.
     */
    public void moveListItems(String remote_path_to, List<String> listItemMove) {
        DropboxMoveListItemsTask task = new DropboxMoveListItemsTask(
                mContext,
                remote_path_to,
                listItemMove,
                DropboxClientFactory.getClient(),
                new DropboxMoveListItemsTask.Callback() {
                    @Override
                    public void onDataDeleted() {
                        detailsCloudListener.shouldReloadData(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLogger.logException(e);
                        CommonUtils.AppUtils.toast(
                                mContext,
                                mContext.getString(R.string.message_move_failed));
                    }
                }
        );
        task.execute();

    }

    /**
     * Copy works like move. The items are Dropbox paths, and a failure is both logged and shown as
     * a toast.
     */
    public void copyListItems(String remote_path_to, List<String> listItemCopy) {
        DropboxCopyListItemsTask task = new DropboxCopyListItemsTask(
                mContext,
                remote_path_to,
                listItemCopy,
                DropboxClientFactory.getClient(),
                new DropboxCopyListItemsTask.Callback() {
                    @Override
                    public void onDataDeleted() {
                        detailsCloudListener.shouldReloadData(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppLogger.logException(e);
                        CommonUtils.AppUtils.toast(
                                mContext,
                                mContext.getString(R.string.message_copy_failed));
                    }
                }
        );
        task.execute();
    }

    /**
     * Here the destination goes in remote_folder_path, while Box fills folder_id, and the source
     * is a URI string rather than an Intent.
     */
    public void uploadFile(String remote_folder_path, String uri) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload cloudFileUpload = new CloudFileUpload();
        cloudFileUpload.remote_folder_path = remote_folder_path;
        cloudFileUpload.uri = uri;
        cloudFileUpload.type = "DROPBOX";

        UDCloudHelper.uploadFileCloud(mContext, cloudFileUpload);
    }

    public void uploadMutliFiles(String remote_folder_path, List<String> paths) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileUpload cloudFileUpload = new CloudFileUpload();
        cloudFileUpload.remote_folder_path = remote_folder_path;
        cloudFileUpload.paths = paths;
        cloudFileUpload.type = "DROPBOX";


        UDCloudHelper.uploadFileCloud(mContext, cloudFileUpload);
    }

    /**
     * Listing goes straight to the picker listener, with no network check and no retry counter.
     */
    public void getListFolder(String remote_folder_path, CloudDataLoadForPickerListener folderLoadForPickerListener) {

        new DropBoxListFolderTask(
                mContext,
                remote_folder_path,
                DropboxClientFactory.getClient(),
                folderLoadForPickerListener).execute();
    }

    public void downloadFile(FileMetadata fileMetadata, String action_when_done) {

        startDownloadFile(fileMetadata, action_when_done);
    }

    /**
     * Besides the id and name, each record carries path_lower and rev from the metadata. Every
     * file is saved directly under the cloud download folder, and the list is sent as a single
     * request.
     */
    public void downloadMultiFiles(List<FileMetadata> files) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        List<CloudFileDownload> fileDownloads = new ArrayList<>();

        for (FileMetadata file : files) {
            CloudFileDownload cloudFileDownload = new CloudFileDownload();
            cloudFileDownload.file_id = file.getId();
            cloudFileDownload.file_name = file.getName();
            cloudFileDownload.path_lower = file.getPathLower();
            // The separator is added only when the setting lacks a trailing slash. For example
            // "Downloads" and "b.pdf" give "Downloads/b.pdf".
            String downloadPath = SettingHelper.getCloudDownloadPath(mContext);
            if (downloadPath.endsWith("/")) {
                cloudFileDownload.local_path = new StringBuilder(downloadPath)
                        .append(file.getName()).toString();
            } else {
                cloudFileDownload.local_path = new StringBuilder(downloadPath).append("/")
                        .append(file.getName()).toString();
            }

            cloudFileDownload.rev = file.getRev();
            cloudFileDownload.type = "DROPBOX";
            cloudFileDownload.action_when_done = "";

            fileDownloads.add(cloudFileDownload);
        }

        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.type = "DROPBOX";
        cloudFileDownload.action_when_done = "";
        cloudFileDownload.listFiles = fileDownloads;

        UDCloudHelper.downloadFileCloud(mContext, cloudFileDownload);

    }

    /**
     * The path is built from the "DROPBOX" tag, file id and name, which keeps it apart from Box
     * downloads of files with the same name.
     */
    public String getLocalPathWithDropBoxFile(FileMetadata file) {
        return Utils.getDataPathDownload(mContext, "DROPBOX", file.getId(), file.getName());
    }

    /**
     * A single download goes to the per-file path and keeps the caller's action_when_done, while
     * batch downloads always send an empty action.
     */
    private void startDownloadFile(FileMetadata file, String action_when_done) {
        if (!Utils.isNetworkConnect(mContext)) {
            Utils.showAlertDialog(
                    mContext,
                    mContext.getString(R.string.txt_network_not_found));
            return;
        }

        CloudFileDownload cloudFileDownload = new CloudFileDownload();
        cloudFileDownload.file_id = file.getId();
        cloudFileDownload.file_name = file.getName();
        cloudFileDownload.path_lower = file.getPathLower();
        cloudFileDownload.local_path = getLocalPathWithDropBoxFile(file);
        cloudFileDownload.rev = file.getRev();
        cloudFileDownload.type = "DROPBOX";
        cloudFileDownload.action_when_done = action_when_done;


        UDCloudHelper.downloadFileCloud(mContext, cloudFileDownload);

    }

    /**
     * Cancels the file listing in progress and clears the retry count, so the next listing starts
     * counting from zero.
     */
    public void onNetworkDisconnected() {
        if (listDropBoxFileTask != null && listDropBoxFileTask.isRunning()) {
            listDropBoxFileTask.cancel(true);
        }

        tryGetData = 0;


    }
}
