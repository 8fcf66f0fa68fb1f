/*
 * Downloads a file from a plain URL, or every entry of a batch in turn, on the IntentService
 * worker thread, updating a notification with a percentage as the bytes arrive. onHandleIntent
 * resets the counters, checks the network, registers the cancel and update receivers and then
 * calls downLoadFile directly or through downloadMulti. The receivers share isCancel, the input
 * and output streams and the file field with the worker, so a cancel can close the streams and
 * delete the file being written. The outcome goes to a ResultReceiver and to package-only
 * broadcasts, and a single successful download also goes to an optional callback.
 */
package com.valrinor.filemanager.services.download;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.DownloadFileCallBack;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.observer.ObserverService;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CancellationException;

public class DownloadOneDriveFileService extends IntentService {

    public static final String TAG = "DownloadOneDriveFileService";
    public ResultReceiver mResultReceiver;
    public Exception mException;
    /**
     * Set at the start of each download, so it always points at the file currently being written
     * or the last one attempted.
     */
    public File file;
    /**
     * Both streams are fields so onCancelled can close them from the main thread while the worker
     * is blocked in a read.
     */
    public InputStream input;
    public OutputStream output;
    public Context mContext;
    public CloudFileDownload mCloudFileDownload;
    public int TOTAL_FILES;
    public int countFileDones = 0;
    public int countFileSuccess = 0;
    /**
     * Fixed id shared by the start notification, every progress update and every cancel.
     */
    public int notification_id = 222;
    public DownloadFileCallBack mDownloadFileCallBack;

    public BroadcastReceiver receiverCancel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.log("Cancel download file:" +
                    "\n" + mCloudFileDownload.file_name);
            if (mDownloadFileCallBack != null)
                mDownloadFileCallBack.onError(new CancellationException(context.getString(R.string.lbl_cancel_download)));
            onCancelled();
            stopSelf();
        }
    };

    /**
     * Only NETWORK_DISCONNECT is handled: the request goes back to the queue, then it is cancelled
     * and the service stops.
     */
    public BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("NETWORK_DISCONNECT")) {
                    UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(context, mCloudFileDownload);
                    onCancelled();
                    stopSelf();
                        }
                    }
        }
    };

    /**
     * Volatile because it is written on the main thread and read by the worker's copy loop.
     */
    public volatile boolean isCancel = false;

    public DownloadOneDriveFileService() {
        super("DownloadOneDriveFileService");
    }

    public void disableNotification() {
        try {
            NotificationManagerCompat.from(this).cancel(this.notification_id);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

    }

    /**
     * Only the notification is cleared here; the streams are closed inside downLoadFile.
     */
    @Override
    public void onDestroy() {
        disableNotification();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            this.mCloudFileDownload = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");
            if (this.mCloudFileDownload.listFiles != null) {
                TOTAL_FILES = this.mCloudFileDownload.listFiles.size();
            } else {
                TOTAL_FILES = 1;
            }
            // The counters and error are reset for each queued intent, because IntentService keeps
            // using the same instance.
            countFileDones = 0;
            countFileSuccess = 0;
            mException = null;
            this.mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
            // No network: the result is FAILURE with a null file, sent before the receivers are
            // registered.
            if (!Utils.isNetworkConnect(mContext)) {
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
                deliverResultToReceiver(null);
                stopSelf();
                return;
            }

            registerReceiver();
            this.mDownloadFileCallBack = this.mCloudFileDownload.downloadFileCallBack;
            // The notification starts at 0 percent; publishProgress raises it from there.
            NotificationCenter.showNotificationDownloading(mContext, notification_id, this.mCloudFileDownload, 0);

            if (this.mCloudFileDownload.listFiles == null) {
                this.file = downLoadFile(this.mCloudFileDownload);
                // Re-queues the request when the download returned null and the network is down at
                // that moment.
                if (this.file == null && !Utils.isNetworkConnect(mContext)) {
                    UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(mContext, mCloudFileDownload);
                }
                deliverResultToReceiver(this.file);

                if (this.file != null) {
                    sendSuccessBroadcastToUI();
                    if (mDownloadFileCallBack != null) {
                        mDownloadFileCallBack.onDownloadComplete(this.file);
                    }
                }
            } else {
                downloadMulti();
                deliverResultToReceiverMultiFiles();
            }

        } else {
            deliverResultToReceiver(null);
            stopSelf();
        }
    }

    /**
     * Runs the entries one at a time and skips the remaining ones after a cancel; the success
     * broadcast fires when the attempts reach TOTAL_FILES, counting failed entries too.
     */
    private void downloadMulti() {
        if (this.mCloudFileDownload.listFiles != null && !this.mCloudFileDownload.listFiles.isEmpty()) {
            for (CloudFileDownload cloudFileDownload : this.mCloudFileDownload.listFiles) {
                if (isCancel) break;
                File file = downLoadFile(cloudFileDownload);
                countFileDones += 1;
                if (file != null) {
                    countFileSuccess += 1;
                    MediaStoreUtils.addToMediaStore(this, cloudFileDownload.local_path);
                }
                if (countFileDones == TOTAL_FILES) {
                    sendSuccessBroadcastToUI();
                }
            }
        }
    }

    /**
     * Copies the URL's body into the local path in 1024-byte chunks and returns the File, or null
     * on cancel or error.
     */
    public File downLoadFile(CloudFileDownload cloudFileDownload) {

        try {
            ObserverService.untrackPath(this.mContext, cloudFileDownload.local_path);
            // Kept in the field, so a cancel deletes the file being written.
            file = new File(cloudFileDownload.local_path);
            URL url = new URL(cloudFileDownload.file_url);
            URLConnection connection = url.openConnection();
            // This first connection is used only to read the content length; url.openStream below
            // opens a second connection for the data.
            connection.connect();
            int lengthOfFile = connection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);
            output = new FileOutputStream(file);
            byte[] data = new byte[1024];
            long total = 0;
            int count;
            int progress =0;
            // isCancel is checked after each read returns, so a cancel stops the copy at the next
            // chunk boundary.
            while ((count = input.read(data)) != -1 && !isCancel) {
                total += count;
                // Example: with a length of 2,000,000, a total of 10,240 bytes gives 0 and 20,480
                // gives 1, so the notification updates at most once per whole percent. If the
                // length is unknown (-1), p is negative, never exceeds 0, and no progress is
                // shown.
                int p = (int) ((total * 100) / lengthOfFile);
                if (p>progress) {
                    progress = p;
                    publishProgress(progress);
                }
                output.write(data, 0, count);
            }
                output.flush();
                output.close();
                input.close();
                // A cancel seen by the loop discards the file and tells the UI.
                if (isCancel) {
                    deleteFileDownload();
                    sendFailBroadcastToUI();
                    return null;
                }
            return file;
        } catch (Exception e) {
            // The raw exception is kept; only the batch path reads it, to choose FAILURE.
            mException = e;
            try { if (output != null) output.close(); } catch (Exception ignored) { }
            try { if (input != null) input.close(); } catch (Exception ignored) { }
            // A cancel closes the streams, which ends a blocked read here: the part written goes.
            if (isCancel) deleteFileDownload();
            sendFailBroadcastToUI();
        }
        return null;
    }

    /**
     * Re-shows the notification under the same id, so it replaces the previous percentage.
     */
    private void publishProgress(int percent) {
        NotificationCenter.showNotificationDownloading(mContext, notification_id, this.mCloudFileDownload, percent);
    }

    private void deleteFileDownload() {
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Result is FAILURE whenever the file is null; FILE_DOWNLOADED is always added, and may be
     * null.
     */
    private void deliverResultToReceiver(File file) {
        disableNotification();
        unregisterReceiver();

        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = Constants.SUCCESS_RESULT;
            if (file == null) {
                resultCode = Constants.FAILURE_RESULT;
            }

            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", this.mCloudFileDownload);
            bundle.putSerializable("FILE_DOWNLOADED", file);
            mResultReceiver.send(resultCode, bundle);
        }
    }

    /**
     * A batch reports FAILURE if any entry threw. FILE_DOWNLOADED carries the file field, which is
     * the last entry attempted, whether or not that entry succeeded.
     */
    private void deliverResultToReceiverMultiFiles() {
        disableNotification();
        unregisterReceiver();

        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = Constants.SUCCESS_RESULT;
            if (mException != null) {
                resultCode = Constants.FAILURE_RESULT;
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            bundle.putSerializable("FILE_DOWNLOADED", file);
            mResultReceiver.send(resultCode, bundle);
        }
    }

    /**
     * Runs on the main thread. Closing the streams ends a blocked read on the worker, which then
     * deletes the partial file in its catch block.
     */
    private void onCancelled() {
        this.isCancel = true;
        try {
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
        }
        disableNotification();
        deleteFileDownload();
        sendFailBroadcastToUI();
    }

    /**
     * Unlike the success case, this also covers errors; both broadcasts are skipped when
     * action_when_done is empty.
     */
    private void sendFailBroadcastToUI() {
        if (!"".equals(mCloudFileDownload.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_CANCEL");
            intent.setPackage(getPackageName());
            intent.putExtra("CLOUD_FILE_DOWNLOAD", this.mCloudFileDownload);
            sendBroadcast(intent);
        }
    }

    private void sendSuccessBroadcastToUI() {
        if (!"".equals(mCloudFileDownload.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_DONE");
            intent.setPackage(getPackageName());
            intent.putExtra("CLOUD_FILE_DOWNLOAD", this.mCloudFileDownload);
            sendBroadcast(intent);
        }

    }

    /**
     * Same registration as the Google Drive service: remove any old receivers, then register both
     * for in-app broadcasts only.
     */
    public void registerReceiver() {
        try {
            this.unregisterReceiver();
            this.registerReceiver(this.receiverCancel, new IntentFilter("com.valrinor.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE"), Context.RECEIVER_NOT_EXPORTED);
            this.registerReceiver(this.receiverUpdate, new IntentFilter("com.valrinor.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE"), Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void unregisterReceiver() {
        try {
            this.unregisterReceiver(this.receiverCancel);
            this.unregisterReceiver(this.receiverUpdate);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


}
