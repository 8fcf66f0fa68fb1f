/*
 * Queues cloud downloads and uploads for Google Drive, OneDrive, Dropbox and Box, and starts them
 * through per-provider services. The add methods store a key from getKeyDownload or getKeyUpload
 * in an ordered list and the item in a map under that key. The start methods take the head key,
 * look up the item and launch the service that matches its type. The process result methods lower
 * the running count, drop the map entry unless the key was queued again, and report the outcome by
 * toast, notification and broadcast. Each direction allows one running task, so each finished task
 * must be reported before the next start call can launch another. The same shared instance also
 * builds and holds the OneDrive client and sets up the Dropbox and Box clients.
 */
package com.valrinor.filemanager.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.utils.CommonUtils;

import com.box.androidsdk.content.BoxConfig;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.dropbox.DropboxClientFactory;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.controller.onedrive.DefaultCallback;
import com.valrinor.filemanager.notification.FileObserverService;
import com.valrinor.filemanager.services.UDCloudService;
import com.valrinor.filemanager.services.download.DownloadBoxFileService;
import com.valrinor.filemanager.services.download.DownloadDropBoxFileService;
import com.valrinor.filemanager.services.download.DownloadGoogleFileService;
import com.valrinor.filemanager.services.download.DownloadOneDriveFileService;
import com.valrinor.filemanager.services.upload.UploadFileBoxService;
import com.valrinor.filemanager.services.upload.UploadFileDropBoxService;
import com.valrinor.filemanager.services.upload.UploadFileGoogleDriveService;
import com.valrinor.filemanager.services.upload.UploadFileOneDriveService;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class UDCloudHelper {

    /**
     * Shared instance, created by the first getInstance call.
     */
    public static UDCloudHelper instance;
    /**
     * Context used by the OneDrive login callback and by initDropBoxClient; it is null until
     * setContext is called.
     */
    public Context mContext;
    /**
     * Cap on pending keys in mDownloadQueue; a running download no longer counts because its key
     * has been removed from the queue.
     */
    public static final int MAX_TOTAL_DOWNLOAD_QUEUE = 10;
    public static final int MAX_TOTAL_UPLOAD_QUEUE = 5;
    /**
     * Pending download keys in start order, with index 0 started next.
     */
    public ArrayList<String> mDownloadQueue = new ArrayList<>();
    /**
     * Entries stay here after their key leaves the queue and are removed in processDownloadResult,
     * so this map covers both queued and running downloads.
     */
    public Map<String, CloudFileDownload> mMapDownload = new HashMap<>();

    public ArrayList<String> mUploadQueue = new ArrayList<>();
    public Map<String, CloudFileUpload> mMapUpload = new HashMap<>();
    /**
     * Cap on started downloads that have no reported result yet, checked against mTotalDownload.
     */
    public static final int MAX_TOTAL_DOWNLOAD_TASK = 1;
    public static final int MAX_TOTAL_UPLOAD_TASK = 1;
    /**
     * Raised when a start method launches a task and lowered by the matching process result call.
     */
    public int mTotalDownload = 0;
    public int mTotalUpload = 0;
    /**
     * Filled asynchronously by createOneDriveClient and empty until a login succeeds.
     */
    public AtomicReference<IOneDriveClient> mClient = new AtomicReference<IOneDriveClient>();

    public UDCloudHelper() {

    }

    /**
     * Hands the item to UDCloudService as an extra, marked with the DOWNLOAD_FILE extra.
     */
    public static void downloadFileCloud(Context ctx, CloudFileDownload file) {
        Intent intent = new Intent(ctx, UDCloudService.class);
        intent.putExtra("DOWNLOAD_FILE", "DOWNLOAD_FILE");
        intent.putExtra("CLOUD_FILE_DOWNLOAD", file);
        ctx.startService(intent);
    }

    /**
     * The uploading toast appears at once, before the service has queued anything.
     */
    public static void uploadFileCloud(Context ctx, CloudFileUpload file) {
        CommonUtils.AppUtils.toast(ctx, ctx.getString(R.string.lbl_uploading));
        Intent intent = new Intent(ctx, UDCloudService.class);
        intent.putExtra("UPLOAD_FILE", "UPLOAD_FILE");
        intent.putExtra("CLOUD_FILE_UPLOAD", file);
        ctx.startService(intent);
    }

    private void sendBroadcastUpdateDownload(Context ctx) {
        Intent updateDownloadListIntent = new Intent("com.valrinor.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE");
        updateDownloadListIntent.putExtra("CLOUD_FILE_DOWNLOAD_ADDED", "CLOUD_FILE_DOWNLOAD_ADDED");
        ctx.sendBroadcast(updateDownloadListIntent);
    }

    private void sendBroadcastUpdateUpload(Context ctx) {
        Intent updateUploadListIntent = new Intent("com.valrinor.filemanager.RECEIVER_UPDATE_UPLOAD_FILE");
        updateUploadListIntent.putExtra("CLOUD_FILE_UPLOAD_ADDED", "CLOUD_FILE_UPLOAD_ADDED");
        ctx.sendBroadcast(updateUploadListIntent);
    }

    /**
     * Guards against a null context, because processDownloadResult can call this with whatever
     * context it was given.
     */
    private void sendBroadcastNotifyDataSetChanged(Context ctx) {
        if (ctx == null) return;
        Intent updateUploadListIntent = new Intent("com.valrinor.filemanager.RECEIVER_REFRESH_LIST_FILE_CLOUD");
        updateUploadListIntent.putExtra("NOTIFY_DATA_SET_CHANGED", "NOTIFY_DATA_SET_CHANGED");
        ctx.sendBroadcast(updateUploadListIntent);
    }

    /**
     * Uses the same action as the list refresh broadcast, but carries the REFRESH_LIST_FILE marker
     * and the uploaded item.
     */
    private void sendBroadcastUploadFileSuccess(Context mContext, CloudFileUpload mUploadFileCloud) {
        Intent intent = new Intent("com.valrinor.filemanager.RECEIVER_REFRESH_LIST_FILE_CLOUD");
        intent.putExtra("REFRESH_LIST_FILE", "REFRESH_LIST_FILE");
        intent.putExtra("CLOUD_FILE_UPLOAD", mUploadFileCloud);
        mContext.sendBroadcast(intent);
    }

    public static UDCloudHelper getInstance() {
        if (instance == null) {
            instance = new UDCloudHelper();

        }

        return instance;
    }

    /**
     * Counts only waiting items, because the running item's key was already taken off the queue.
     */
    public int getFileDownloadRemaining() {
        return mDownloadQueue.size();
    }

    public int getFileUploadRemaining() {
        return mUploadQueue.size();
    }

    private void updateNotificationNewFiles(Context mContext, String mFileName) {
        Intent intent = new Intent(mContext, FileObserverService.class);
        intent.putExtra("REFRESH_NOTIFICATIONS", mFileName);
        mContext.startService(intent);
    }

    /**
     * True for queued items and for running ones, since the map keeps an entry until its result is
     * processed.
     */
    public boolean isFileDownloading(CloudFileDownload mFileCloudDownload) {
        if (this.mMapDownload.containsKey(getKeyDownload(mFileCloudDownload)))
            return  true;
        return false;
    }

    public void processDownloadResult(Context mContext, int resultCode, Bundle resultData) {
        // The count goes down before the null check, so a result with no bundle still frees the
        // slot.
        mTotalDownload--;

        if (resultData == null) return;
        CloudFileDownload mFileDownloadCloud = null;
        if (resultData.containsKey("CLOUD_FILE_DOWNLOAD")) {
            mFileDownloadCloud = (CloudFileDownload) resultData.get("CLOUD_FILE_DOWNLOAD");
        }
        if (mFileDownloadCloud != null) {
            if (mMapDownload.containsKey(getKeyDownload(mFileDownloadCloud))) {
                updateNotificationNewFiles(mContext, mFileDownloadCloud.file_name);
                // If the same key was queued again, for example by reAddCloudFileDownloadToQueue,
                // the map entry is kept so the queued copy can still be looked up when it starts.
                if (!mDownloadQueue.contains(getKeyDownload(mFileDownloadCloud))) {
                    mMapDownload.remove(getKeyDownload(mFileDownloadCloud));
                }
            }
        }

        if (resultCode == Constants.SUCCESS_RESULT && mFileDownloadCloud != null) {
            try {
                StringBuilder message = new StringBuilder();
                // A null listFiles means a single download, named by file_name, whose path comes
                // from FILE_DOWNLOADED. A list of 1 uses its first entry's local_path. Any other
                // size, 0 included, gives a count-only message, for example 3 gives "3 items ...".
                if (mFileDownloadCloud.listFiles == null) {
                    message = message.append(mFileDownloadCloud.file_name).append(" ").append(mContext.getString(R.string.lbl_has_been_download));
                    NotificationCenter.showNotificationDownloadSuccess(mContext, ((File) resultData.getSerializable("FILE_DOWNLOADED")).getAbsolutePath(),mFileDownloadCloud);
                } else {
                    int size = mFileDownloadCloud.listFiles.size();
                    if (size == 1) {
                        message = message.append(size).append(" ").append(this.mContext.getString(R.string.lbl_item)).append(" ").append(mContext.getString(R.string.lbl_has_been_download));
                        NotificationCenter.showNotificationDownloadSuccess(mContext, mFileDownloadCloud.listFiles.get(0).local_path,mFileDownloadCloud.listFiles.get(0));
                    } else {
                        message = message.append(size).append(" ").append(this.mContext.getString(R.string.lbl_items)).append(" ").append(mContext.getString(R.string.lbl_has_been_download));
                        NotificationCenter.showNotification(mContext, message.toString());
                    }

                }

                CommonUtils.AppUtils.toast(mContext, message.toString());
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        if (resultCode == Constants.FAILURE_RESULT) {
            // This early return also skips the refresh broadcast at the end.
            if (mContext == null) return;
            if (resultData.containsKey("MSG_UP_DOWN_CLOUD_ERROR")) {
                CommonUtils.AppUtils.toast(mContext, resultData.getString("MSG_UP_DOWN_CLOUD_ERROR"));
            }
            if (!Utils.isNetworkConnect(mContext)) {
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
            }
        }
        // Sent for success, failure and any other result code, as long as the method has not
        // already returned.
        sendBroadcastNotifyDataSetChanged(mContext);
    }

    public void processUploadResult(Context mContext, int resultCode, Bundle resultData) {
        // The upload slot is freed first, as in processDownloadResult.
        mTotalUpload--;

        if (resultData == null) return;
        CloudFileUpload mFileUploadCloud = null;
        if (resultData.containsKey("CLOUD_FILE_UPLOAD")) {
            mFileUploadCloud = (CloudFileUpload) resultData.get("CLOUD_FILE_UPLOAD");
        }
        if (mFileUploadCloud != null) {
            if (mMapUpload.containsKey(getKeyUpload(mFileUploadCloud))) {
                // The map entry is kept if the key is back in the queue, for example after
                // reAddFileUploadCloudToQueue.
                if (!mUploadQueue.contains(getKeyUpload(mFileUploadCloud)))
                    mMapUpload.remove(getKeyUpload(mFileUploadCloud));
            }
        }
        // Unlike the download path, this branch does not require the item to be present, and any
        // exception from the calls is caught and logged.
        if (resultCode == Constants.SUCCESS_RESULT ) {
            try {
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_upload_success) + "");
                NotificationCenter.showNotificationUploadSuccess(mContext, mFileUploadCloud);
                sendBroadcastUploadFileSuccess(mContext, mFileUploadCloud);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        // Failures only show the error message; no network check is made and no refresh broadcast
        // is sent.
        if (resultCode == Constants.FAILURE_RESULT) {
            if (mContext == null) return;
            if (resultData.containsKey("MSG_UP_DOWN_CLOUD_ERROR")) {
                CommonUtils.AppUtils.toast(mContext, resultData.getString("MSG_UP_DOWN_CLOUD_ERROR"));
            }
        }

    }

    public void addCloudFileDownloadToQueue(Context mContext, CloudFileDownload mFileDownload) {

        // For example, with 10 keys already waiting the new item is dropped. The toast appears
        // only when action_when_done is an empty string.
        if (mDownloadQueue.size() >= MAX_TOTAL_DOWNLOAD_QUEUE) {
            StringBuilder msg = new StringBuilder().append(mContext.getString(R.string.lbl_app_supports_down)).append(" ").append(MAX_TOTAL_DOWNLOAD_QUEUE).append(" ").append(mContext.getString(R.string.lbl_app_supports_up_down_maximum));
            if ("".equals(mFileDownload.action_when_done))
                CommonUtils.AppUtils.toast(mContext, msg.toString().trim());
            return;
        }
        String keyDownload = getKeyDownload(mFileDownload);
        // A duplicate key is ignored silently, with no broadcast and no toast.
        if (!mDownloadQueue.contains(keyDownload)) {
            mDownloadQueue.add(keyDownload);
            mMapDownload.put(keyDownload, mFileDownload);
            sendBroadcastUpdateDownload(mContext);
            if ("".equals(mFileDownload.action_when_done)) {
                if (mFileDownload.listFiles == null) {
                    CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.lbl_start_download) + " " + mFileDownload.file_name);

                } else {
                    CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.message_start_download_multi_file));
                }
            }
        }
    }

    /**
     * Puts the key at the front so it runs next. It skips the size cap, the broadcast and the
     * toasts.
     */
    public void reAddCloudFileDownloadToQueue(Context mContext, CloudFileDownload mFileDownload) {
        String keyDownload = getKeyDownload(mFileDownload);
        AppLogger.log("reAddCloudFileDownloadToQueue: \n" + keyDownload);
        if (!mDownloadQueue.contains(keyDownload)) {
            mDownloadQueue.add(0, keyDownload);
            mMapDownload.put(keyDownload, mFileDownload);
        }
    }

    /**
     * Upload version of the front-of-queue re-add, with no cap and no broadcast.
     */
    public void reAddFileUploadCloudToQueue(Context mContext, CloudFileUpload mFileUploadCloud) {
        String keyDownload = getKeyUpload(mFileUploadCloud);
        AppLogger.log("reAddCloudFileDownloadToQueue: \n" + keyDownload);
        if (!mUploadQueue.contains(keyDownload)) {
            mUploadQueue.add(0, keyDownload);
            mMapUpload.put(keyDownload, mFileUploadCloud);
        }
    }


    public void addFileUploadCloudToQueue(Context mContext, CloudFileUpload mFileUploadCloud) {

        // Unlike downloads, the queue-full toast here always appears.
        if (mUploadQueue.size() >= MAX_TOTAL_UPLOAD_QUEUE) {
            CommonUtils.AppUtils.toast(mContext, (mContext.getString(R.string.lbl_app_supports_up) + " " + MAX_TOTAL_UPLOAD_QUEUE + " " + mContext.getString(R.string.lbl_app_supports_up_down_maximum)).trim());
            return;
        }
        String keyUpload = getKeyUpload(mFileUploadCloud);


        if (!mUploadQueue.contains(keyUpload)) {
            mUploadQueue.add(keyUpload);
            mMapUpload.put(keyUpload, mFileUploadCloud);
            sendBroadcastUpdateUpload(mContext);
        }
    }


    public void startDownloadFileCloud(Context mContext, UDCloudService.DownloadResultReceiver mReceiver) {
        // With a download already running, this returns and leaves the queue unchanged.
        if (mTotalDownload >= MAX_TOTAL_DOWNLOAD_TASK) {
            AppLogger.log("mTotalDownload: " + mTotalDownload);
            return;
        }

        if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
            AppLogger.log("isNetworkConnect: false");
            return;
        }
        AppLogger.log("mDownloadQueue: " + mDownloadQueue.size());
        if (!mDownloadQueue.isEmpty()) {
            // The slot is taken and the key removed before the map lookup.
            mTotalDownload++;
            String key = mDownloadQueue.get(0);
            mDownloadQueue.remove(0);

            if (mMapDownload.containsKey(key)) {
                AppLogger.log("mMapDownload containsKey: " + key);
                CloudFileDownload file = mMapDownload.get(key);
                Intent intent = new Intent();
                intent.putExtra("com.valrinor.filemanager.RECEIVER", mReceiver);
                intent.putExtra("CLOUD_FILE_DOWNLOAD", file);
                // The item's type picks the service; a type outside the four names starts nothing.
                // The result receiver travels in the intent under the RECEIVER key.
                if (file.type.equals("GOOGLE_DRIVE")) {
                    intent.setClass(mContext, DownloadGoogleFileService.class);
                    mContext.startService(intent);
                }
                if (file.type.equals("ONE_DRIVE")) {
                    intent.setClass(mContext, DownloadOneDriveFileService.class);
                    mContext.startService(intent);
                }
                if (file.type.equals("DROPBOX")) {
                    intent.setClass(mContext, DownloadDropBoxFileService.class);
                    mContext.startService(intent);
                }

                if (file.type.equals("BOX")) {
                    intent.setClass(mContext, DownloadBoxFileService.class);
                    mContext.startService(intent);
                }

            }
        }

    }

    public void startUploadFileToCloud(Context mContext, UDCloudService.UploadResultReceiver mReceiver) {

        // Same gating as downloads: one running upload, then a network check.
        if (mTotalUpload >= MAX_TOTAL_UPLOAD_TASK) {
            return;
        }

        if (!Utils.isNetworkConnect(mContext)) {
            CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
            return;
        }
        AppLogger.log("mUploadQueue: " + mUploadQueue.size());
        if (!mUploadQueue.isEmpty()) {
            mTotalUpload++;
            String key = mUploadQueue.get(0);

            mUploadQueue.remove(0);
            if (mMapUpload.containsKey(key)) {

                CloudFileUpload file = mMapUpload.get(key);
                Intent intent = new Intent();
                intent.putExtra("com.valrinor.filemanager.RECEIVER", mReceiver);
                intent.putExtra("CLOUD_FILE_UPLOAD", file);

                if (file.type.equals("GOOGLE_DRIVE")) {
                    intent.setClass(mContext, UploadFileGoogleDriveService.class);
                    mContext.startService(intent);
                }
                if (file.type.equals("ONE_DRIVE")) {

                    // Nothing in this class calls the start method again after the client arrives,
                    // so a later start call has to pick the item up.
                    if (mClient.get() == null) {
                        // Put the item back, free its slot and retry once the OneDrive client exists
                        mUploadQueue.add(0,key);
                        mTotalUpload--;
                        createOneDriveClient();
                        return;
                    }
                    intent.setClass(mContext, UploadFileOneDriveService.class);
                    mContext.startService(intent);
                }
                if (file.type.equals("DROPBOX")) {
                    intent.setClass(mContext, UploadFileDropBoxService.class);
                    mContext.startService(intent);
                }
                if (file.type.equals("BOX")) {
                    intent.setClass(mContext, UploadFileBoxService.class);
                    mContext.startService(intent);
                }
            }
        }

    }

    // Key format: "<type>-<remote id>"
    private String getKeyDownload(CloudFileDownload file) {
        StringBuilder key = new StringBuilder();
        key.append(file.type).append("-");

        // Remote identity per provider: file_id for Google Drive and Box, file_url for OneDrive
        // and path_lower for Dropbox. An unknown type leaves just "TYPE-", so such items all share
        // one key.
        if (file.type.equals("GOOGLE_DRIVE") || file.type.equals("BOX")) {
            key.append(file.file_id);
        }
        if (file.type.equals("ONE_DRIVE")) {
            key.append(file.file_url);
        }
        if (file.type.equals("DROPBOX")) {
            key.append(file.path_lower);
        }

        return key.toString().trim();
    }

    // Key format: "<type>-<remote folder>-<local uri>"
    private String getKeyUpload(CloudFileUpload file) {
        StringBuilder key = new StringBuilder();
        key.append(file.type);

        if (file.type.equals("GOOGLE_DRIVE") || file.type.equals("BOX")) {
            key.append("-").append(file.folder_id);
        }

        if (file.type.equals("ONE_DRIVE")) {
            key.append("-").append(file.item_id);
        }

        if (file.type.equals("DROPBOX")) {
            key.append("-").append(file.remote_folder_path);
        }
        key.append("-").append(String.valueOf(file.uri));

        return key.toString().trim();
    }

    /**
     * Returns before login finishes; success later stores the client in mClient. Failure is
     * ignored, so mClient stays empty and the next OneDrive upload tries again. The callback is
     * built with mContext, so setContext should run first.
     */
    public synchronized void createOneDriveClient() {

        IClientConfig mConfig = createConfig();
        DefaultCallback<IOneDriveClient> callback = new DefaultCallback<IOneDriveClient>(mContext) {
            @Override
            public void success(final IOneDriveClient result) {
                mClient.set(result);
            }

            @Override
            public void failure(ClientException error) {
            }
        };

        // Login starts with a null first argument to loginAndBuildClient.
        new OneDriveClient
                .Builder()
                .fromConfig(mConfig)
                .loginAndBuildClient(null, callback);
    }

    public IOneDriveClient getIOneDriveClient() {
        // The holder itself can be replaced, including with null, through setIOneDriveClient.
        if (mClient == null) return null;
        return mClient.get();
    }


    /**
     * This replaces the holder rather than its value, so callers holding the old reference stop
     * seeing updates.
     */
    public void setIOneDriveClient(AtomicReference<IOneDriveClient> mClient) {
        this.mClient = mClient;
    }

    private IClientConfig createConfig() {
        // The MSA authenticator supplies the client id and requests read and write, app-folder and
        // offline-access scopes.
        final IClientConfig mConfig = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                return new String[]{"onedrive.readwrite", "onedrive.appfolder","wl.offline_access"};
            }
        });


        // The SDK logs at Debug level.
        mConfig.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return mConfig;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void initDropBoxClient(Context mContext) {
        // Reads the saved Dropbox token, defaulting to an empty string, and passes it to
        // DropboxClientFactory with the stored mContext.
        String accessToken = CommonUtils.AppUtils.get(mContext, "dropbox-access-token", "");

        DropboxClientFactory.init(this.mContext, accessToken);
    }

    public void configureBoxClient() {
        // These are static BoxConfig fields, so the settings apply to every Box SDK use in the
        // process and must be set before it is used.
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        BoxConfig.REDIRECT_URL = "https://app.box.com";
    }


}
