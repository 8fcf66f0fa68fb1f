/*
 * Uploads a queued CloudFileUpload job to a OneDrive folder using the OneDrive SDK's asynchronous
 * put requests. onHandleIntent checks the extras, client and network, then starts either the first
 * path of the list or the single content Uri, and spins on the volatile uploading flag. Each
 * success or failure callback calls handleNextItemToUpload, which advances currentIndex and starts
 * the next path or clears uploading after the last one. Cancel and network-loss broadcasts also
 * clear uploading and stop the service. onDestroy sends the outcome held in mException to the
 * ResultReceiver.
 */
package com.valrinor.filemanager.services.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;

import androidx.core.app.NotificationManagerCompat;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.UploadFileCallBack;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.controller.onedrive.FileContent;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.QueryOption;

import debug.log.AppLogger;

import java.io.FileNotFoundException;
import java.util.Collections;

public class UploadFileOneDriveService extends IntentService {

    public static final String TAG = UploadFileOneDriveService.class.getSimpleName();
    public Context mContext;
    public Uri mUri;

    /**
     * Start time in milliseconds of the current file's upload, set for each path.
     */
    public long trackTime;

    public IOneDriveClient mOneDriveClient;
    /**
     * OneDrive item id of the destination folder whose children receive the uploads.
     */
    public String mItemId;
    public ResultReceiver mResultReceiver;
    public int notification_id = 2222;
    /**
     * Highest percentage published for the current file. It is reset for each file so the
     * notification only moves forward.
     */
    public int progress = 0;
    public Exception mException = null;
    public CloudFileUpload mCloudFileUpload;
    public UploadFileCallBack mUploadFileCallBack;
    public volatile boolean isCancel = false;
    /**
     * True while the worker thread waits in onHandleIntent; the callbacks, cancel and network loss
     * clear it.
     */
    public volatile boolean uploading = false;
    /**
     * Index into paths of the file in flight. It is also compared with the file count to detect
     * the end of the job.
     */
    public int currentIndex = 0;
    public int totalSuccess = 0;
    /**
     * Whole content of the single Uri, held in memory for the put request and dropped on cancel.
     */
    public byte[] fileInMemory;

    public UploadFileOneDriveService() {
        super("UploadFileOneDriveService");
    }

    private void deliverResultToReceiver() {
        disableNotification();
        unregisterReceiver();
        if (mResultReceiver != null) {

            Bundle bundle = new Bundle();
            int resultCode = Constants.SUCCESS_RESULT;

            if (mException != null) {
                resultCode = Constants.FAILURE_RESULT;
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mException.getMessage());
            }
            bundle.putSerializable("CLOUD_FILE_UPLOAD", mCloudFileUpload);
            mResultReceiver.send(resultCode, bundle);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public void onDestroy() {
        deliverResultToReceiver();
        super.onDestroy();
    }

    private void onCancelled() {
        isCancel = true;
        fileInMemory = null;
        mException = new RuntimeException(mContext.getString(R.string.lbl_cancel_download));
        uploading = false;
        stopSelf();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Without extras no receiver is known, so this failure is only recorded.
        if (intent.getExtras() == null) {
            mException = new RuntimeException(mContext.getString(R.string.txt_upload_failed));
            stopSelf();
            return;
        }

        mCloudFileUpload = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
        mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
        // A null client from UDCloudHelper fails the job before anything is registered.
        mOneDriveClient = UDCloudHelper.getInstance().getIOneDriveClient();
        if (mOneDriveClient == null) {
            mException = new RuntimeException(mContext.getString(R.string.txt_upload_failed));
            stopSelf();
            return;
        }

        if (!Utils.isNetworkConnect(mContext)) {
            mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
            stopSelf();
            return;
        }

        registerReceiver();
        // Counters are reset per job because one service instance can handle several intents in
        // turn.
        currentIndex = 0;
        totalSuccess = 0;
        progress = 0;

        mItemId = mCloudFileUpload.item_id;
        mUploadFileCallBack = mCloudFileUpload.uploadFileCallBack;

        // Starts the notification at 0 percent; createCallBack raises it as bytes are sent.
        NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, 0);

        // A job without paths carries one content Uri instead.
        if (mCloudFileUpload.paths != null) {
            uploading = true;
            uploadMultiFile();
        } else {
            mUri = Uri.parse(mCloudFileUpload.uri);
            upload();
        }

        // Wait until the asynchronous uploads have finished or been stopped.
        while (uploading) {
        }
        // Network loss during the wait puts the job back in the queue.
        if (!Utils.isNetworkConnect(mContext)) {
            UDCloudHelper.getInstance().reAddFileUploadCloudToQueue(mContext, mCloudFileUpload);
        }
    }

    public void disableNotification() {
        try {
            NotificationManagerCompat.from(this).cancel(notification_id);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * A new callback per request. Both outcomes call handleNextItemToUpload, so a failed file does
     * not stop the chain.
     */
    private IProgressCallback<Item> createCallBack() {
        return new IProgressCallback<Item>() {
            @Override
            public void failure(ClientException ex) {
                // A failed file is not counted in totalSuccess, and the result reports the failure.
                mException = ex;
                handleNextItemToUpload();
            }

            @Override
            public void progress(long uploaded, long total) {
                if (isCancel) {
                    return;
                }
                // The product is computed in long before the cast. For example, 2,500,000 of
                // 10,000,000 bytes gives 25, which is published only if it exceeds the last value,
                // so repeated calls at the same percent post nothing.
                final int newProgress = (int) (uploaded * 100 / total);
                if (newProgress > progress) {
                    progress = newProgress;
                    publishProgress(progress);
                }
            }

            @Override
            public void success(Item item) {
                totalSuccess += 1;
                handleNextItemToUpload();
            }
        };
    }

    /**
     * A Uri job counts as one file. With three paths, the third callback makes currentIndex 3 and
     * equal to total, which clears uploading. onUploadComplete is called only if all three
     * succeeded, so totalSuccess is 3.
     */
    public void handleNextItemToUpload() {
        currentIndex += 1;
        int total = mCloudFileUpload.paths != null ? mCloudFileUpload.paths.size() : 1;
        if (currentIndex == total) {
            // When cancelled, onCancelled has already cleared uploading, so nothing else is done.
            if (isCancel)
                return;
            else {
                uploading = false;
                if (mUploadFileCallBack != null && !isCancel && totalSuccess == total)
                    mUploadFileCallBack.onUploadComplete(getString(R.string.txt_upload_success));
            }
        } else if (!isCancel) {
            // Starts the next path. The path is chosen by the currentIndex just incremented.
            uploadMultiFile();
        }
    }

    private void publishProgress(int progress) {
        NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, progress);
    }

    @Deprecated
    public void upload() {
        try {
            // Set before the asynchronous put so the wait loop in onHandleIntent holds until a
            // callback or error clears it.
            uploading = true;
            // First we read the file behind the Uri into memory.
            ContentProviderClient contentProviderClient = mContext.getContentResolver().acquireContentProviderClient(mUri);
            try {
                fileInMemory = FileContent.getFileBytes(contentProviderClient, mUri);
            } finally {
                contentProviderClient.release();
            }
            // An empty or unreadable Uri clears uploading so the worker does not wait for a
            // callback that never comes.
            if (fileInMemory == null || fileInMemory.length == 0) {
                mException = new FileNotFoundException(mContext.getString(R.string.lbl_file_not_found));
                uploading = false;
                return;
            }
            // Then we get the file name directly from the provider.
            Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
            String filename;
            try {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                filename = cursor.getString(nameIndex);
            } finally {
                cursor.close();
            }
            mCloudFileUpload.file_name = filename;
            AppLogger.log("Uri : " + mUri.toString() + "\nFilename : " + filename);

            publishProgress(0);
            // The "fail" conflict behaviour makes the server reject a name that already exists in
            // the folder; the rejection arrives through the failure callback. Only this single-Uri
            // path sets it.
            QueryOption queryOption = new QueryOption("@name.conflictBehavior", "fail");
            mOneDriveClient.getDrive().getItems(mItemId).getChildren().byId(filename).getContent().buildRequest(Collections.singletonList(queryOption))
                    .put(fileInMemory, createCallBack());

        } catch (Exception e) {
            AppLogger.logException(e);
            // A synchronous error ends the wait directly, since no callback will follow.
            mException = e;
            uploading = false;
        }
    }

    public void uploadMultiFile() {
        if (mCloudFileUpload.paths == null || mCloudFileUpload.paths.size() == 0) {
            return;
        }
        trackTime = System.currentTimeMillis();
        progress = 0;
        // Only the file at currentIndex is sent. The next one is started from the callback through
        // handleNextItemToUpload.
        String path = mCloudFileUpload.paths.get(currentIndex);
        mCloudFileUpload.file_name = FileNameUtils.getFileName(path);
        try {
            // The whole file is read into memory with readFileToBytes before the put request
            // starts.
            mOneDriveClient.getDrive().getItems(mItemId).getChildren().byId(mCloudFileUpload.file_name).getContent()
                    .buildRequest().put(FileNameUtils.readFileToBytes(path), createCallBack());
        } catch (Exception e) {
            AppLogger.logException(e);
            // A file that cannot be read or sent is recorded as the error, and the chain moves on
            // to the next file.
            mException = e;
            handleNextItemToUpload();
        }
    }

    public void registerReceiver() {
        try {
            // Unregisters first so repeated intents in one instance do not register the same
            // receivers twice.
            unregisterReceiver();
            registerReceiver(receiverCancel, new IntentFilter("com.valrinor.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
            registerReceiver(receiverUpdate, new IntentFilter("com.valrinor.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Separate try blocks so a receiver that is not registered, which throws
     * IllegalArgumentException, does not keep the other from being removed.
     */
    public void unregisterReceiver() {
        try {
            unregisterReceiver(receiverCancel);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(receiverUpdate);
        } catch (Exception e) {
        }
    }

    public BroadcastReceiver receiverCancel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCancelled();
        }
    };
    public BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Requeues the job and clears uploading, so the waiting worker returns and
                // onDestroy reports the network failure.
                if (bundle.containsKey("NETWORK_DISCONNECT")) {
                    UDCloudHelper.getInstance().reAddFileUploadCloudToQueue(context, mCloudFileUpload);
                    mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
                    uploading = false;
                    stopSelf();
                }
            }
        }
    };
}
