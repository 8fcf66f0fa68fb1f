/*
 * Downloads one Dropbox file or a batch of them on the IntentService worker thread, streaming each
 * into a FileOutputStream at the item's local_path. onHandleIntent reads the CloudFileDownload,
 * sets TOTAL_FILES, resets the counters and mException, checks the network, registers cancel and
 * update receivers and shows the notification, then runs the single-file path or downloadMulti.
 * The receivers run on the main thread and share the volatile isCancel flag and the outputStream
 * and file fields with the worker. Each run ends by cancelling the notification, unregistering the
 * receivers and sending a result code to the caller's ResultReceiver, plus a CANCEL broadcast when
 * an exception was recorded.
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

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.DownloadFileCallBack;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.dropbox.DropboxClientFactory;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.observer.ObserverService;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;

import common.support.logging.util.LogMessageBuilder;
import debug.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;

public class DownloadDropBoxFileService extends IntentService {
    public static final String TAG = "DownloadDropBoxFileService";
    public Context mContext;
    public ResultReceiver mResultReceiver;
    /**
     * Stream of the file being written; onCancelled closes it from the main thread, and
     * downLoadFile clears it first so its catch only closes a stream opened for the current file.
     */
    public OutputStream outputStream;
    public DbxClientV2 mDbxClient;
    public CloudFileDownload mCloudFileDownload;

    /**
     * Set only by onCancelled, on the main thread; read by the worker in downLoadFile and
     * downloadMulti, hence volatile.
     */
    public volatile boolean isCancel = false;
    public File file;
    public int TOTAL_FILES;
    public int countFileDones = 0;
    public int countFileSuccess = 0;
    /**
     * Id shared by every show and cancel of this service's notification.
     */
    public int notification_id = 333;
    /**
     * Last exception from downLoadFile; each failure overwrites it, and both delivery methods turn
     * it into a failure report and a CANCEL broadcast.
     */
    public Exception mException;
    public DownloadFileCallBack mDownloadFileCallBack;

    public DownloadDropBoxFileService() {
        super("DownloadDropBoxFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        // The shared client comes from DropboxClientFactory; when none exists yet, the helper
        // initialises one and the factory is asked again.
        mDbxClient = DropboxClientFactory.getClient();
        if (mDbxClient == null) {
            UDCloudHelper.getInstance().initDropBoxClient(mContext);
            mDbxClient = DropboxClientFactory.getClient();
        }
    }

    @Override
    public void onDestroy() {
        disableNotification();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            mCloudFileDownload = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");

            // set Total
            List<CloudFileDownload> listFiles = mCloudFileDownload.listFiles;
            if (listFiles != null) {
                TOTAL_FILES = listFiles.size();
            } else {
                TOTAL_FILES = 1;
            }
            // Counters and the error are reset here for each intent, since fields carry over
            // between queued intents and downloadMulti does not reset them.
            countFileDones = 0;
            countFileSuccess = 0;
            mException = null;

            mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
            // With no network the run ends at once with a failure result and no download is tried.
            if (!Utils.isNetworkConnect(mContext)) {
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
                deliverResultToReceiver(null);
                stopSelf();
                return;
            }

            registerReceiver();
            // Notification
            mDownloadFileCallBack = mCloudFileDownload.downloadFileCallBack;
            // The notification is shown with -1 as progress, the same value the update receiver
            // uses when it reshows it.
            NotificationCenter.showNotificationDownloading(mContext, notification_id, mCloudFileDownload, -1);

            if (mCloudFileDownload.listFiles == null) {
                // One File
                file = downLoadFile(mCloudFileDownload);
                // A failed download with the network gone puts the request back in the queue for a
                // later run.
                if (file == null && !Utils.isNetworkConnect(mContext)) {
                    UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(mContext, mCloudFileDownload);
                }
                // The receiver hears first; only on success do the DONE broadcast and the callback
                // fire, and unlike batch files this one is not added to the MediaStore.
                deliverResultToReceiver(file);
                if (file != null) {
                    // Send Broadcast
                    sendSuccessBroadcastToUI();

                    if (mDownloadFileCallBack != null) {
                        mDownloadFileCallBack.onDownloadComplete(file);
                    }
                }
            } else {
                // Multi File
                downloadMulti();
                // The batch result depends only on mException, not on countFileSuccess or
                // isCancel.
                deliverResultToReceiverMultiFiles();
            }

        } else {

            deliverResultToReceiver(null);
            stopSelf();
        }
    }

    /**
     * Registers the receivers for the cancel and update download broadcasts.
     */
    public void registerReceiver() {
        try {
            // Unregistering first keeps a receiver from being registered twice; the two-argument
            // calls below go to Context.registerReceiver, not this no-argument method.
            unregisterReceiver();
            registerReceiver(receiverCancel, new IntentFilter("com.valrinor.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE"));
            registerReceiver(receiverUpdate, new IntentFilter("com.valrinor.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void unregisterReceiver() {
        try {
            // Context.unregisterReceiver throws for a receiver that is not registered; the
            // exception is logged and never propagates.
            unregisterReceiver(receiverCancel);
            unregisterReceiver(receiverUpdate);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Tells the callback with a CancellationException before cleanup, then asks the service to
     * stop; the worker sees the cancel once its current transfer returns.
     */
    public BroadcastReceiver receiverCancel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logInfo(LogMessageBuilder.begin("Cancel download file:\n").append(mCloudFileDownload.file_name).toString());
            if (mDownloadFileCallBack != null) {
                mDownloadFileCallBack.onError(new CancellationException(context.getString(R.string.lbl_cancel_download)));
            }
            onCancelled();
            stopSelf();
        }
    };

    public BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The two keys are checked separately, so one broadcast can both cancel the download
            // and reshow the notification.
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("NETWORK_DISCONNECT")) {
                    AppLogger.logInfo("NETWORK_DISCONNECT");
                    // The whole request in mCloudFileDownload is re-queued before cancelling, so a
                    // batch goes back into the queue as a whole.
                    UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(context, mCloudFileDownload);
                    onCancelled();
                    stopSelf();
                }
                if (extras.containsKey("CLOUD_FILE_DOWNLOAD_ADDED")) {
                    // Reshowing under the same id updates the existing notification in place.
                    NotificationCenter.showNotificationDownloading(mContext, notification_id, mCloudFileDownload, -1);
                }
            }
        }
    };

    /**
     * Returns the written file, or null on cancel, DbxException or IOException; other runtime
     * exceptions are not caught here and reach onHandleIntent.
     */
    public File downLoadFile(CloudFileDownload model) {
        try {
            outputStream = null;
            ObserverService.untrackPath(mContext, model.local_path);
            // Kept in the field, so a cancel deletes the file being written.
            file = new File(model.local_path);
            // Opening the stream creates the file, or truncates an existing one, before any bytes
            // arrive.
            outputStream = new FileOutputStream(file);
            // Blocks until the SDK has streamed revision rev of path_lower into outputStream.
            mDbxClient.files().download(model.path_lower, model.rev).download(outputStream);
            outputStream.flush();
            outputStream.close();
            // Cancel is checked only after the whole transfer; the file is then deleted and a
            // CANCEL broadcast sent.
            if (isCancel) {
                file.delete();
                sendFailBroadcastToUI();
                return null;
            }
            return file;
        } catch (DbxException | IOException e) {
            // A partly written file is closed and deleted only when the stream was opened; if the
            // FileOutputStream constructor fails, outputStream stays null and no delete happens.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
            // Without network the parent request, not just this model, goes back in the queue.
            if (!Utils.isNetworkConnect(mContext)) {
                UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(mContext, mCloudFileDownload);
            }
            mException = e;
            return null;
        }
    }

    private void downloadMulti() {
        List<CloudFileDownload> listFiles = mCloudFileDownload.listFiles;
        if (listFiles != null && !listFiles.isEmpty()) {
            for (CloudFileDownload model : mCloudFileDownload.listFiles) {
                // Checked before each file: with 4 files and a cancel during the second, the
                // second is still counted, the loop stops with countFileDones at 2, and DONE is
                // never broadcast.
                if (isCancel) {
                    break;
                }
                File fileDownload = downLoadFile(model);
                // Failures count as done: with 2 files where the second throws, DONE is broadcast
                // in the loop, then deliverResultToReceiverMultiFiles reports FAILURE and sends a
                // CANCEL broadcast.
                countFileDones++;
                if (fileDownload != null) {
                    countFileSuccess++;
                    // Add file to MediaStore
                    MediaStoreUtils.addToMediaStore(this, model.local_path);
                }

                if (countFileDones == TOTAL_FILES) {
                    // Send Broadcast
                    sendSuccessBroadcastToUI();
                }
            }
        }
    }

    /**
     * FILE_DOWNLOADED is always put, holding null when the download failed; the fail broadcast
     * follows only for a recorded exception, because a cancel has already broadcast from
     * onCancelled.
     */
    private void deliverResultToReceiver(File file) {
        disableNotification();
        unregisterReceiver();
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int result = Constants.SUCCESS_RESULT;
            if (file == null) {
                result = Constants.FAILURE_RESULT;
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            bundle.putSerializable("FILE_DOWNLOADED", file);
            mResultReceiver.send(result, bundle);
        }

        if (mException != null) {
            // Send Broadcast
            sendFailBroadcastToUI();
        }

    }

    private void deliverResultToReceiverMultiFiles() {
        disableNotification();
        unregisterReceiver();
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int result = Constants.SUCCESS_RESULT;
            if (mException != null) {
                result = Constants.FAILURE_RESULT;
                // The message of the last recorded exception goes to the receiver under
                // MSG_UP_DOWN_CLOUD_ERROR.
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mException.getMessage());
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            mResultReceiver.send(result, bundle);
        }

        if (mException != null) {
            // Send Broadcast
            sendFailBroadcastToUI();
        }
    }

    private void onCancelled() {
        // Set first, so the worker treats its current download as cancelled once the transfer
        // returns.
        isCancel = true;
        try {
            // Any error from flushing or closing, including a null stream, is ignored so the
            // cleanup below still runs.
            outputStream.flush();
            outputStream.close();
        } catch (Exception ignored) {
        }
        disableNotification();
        deleteFileDownload();
        sendFailBroadcastToUI();
    }

    private void deleteFileDownload() {
        try {
            // Deletes the field file that downLoadFile sets to the file being written; a null
            // field makes exists() throw, and the catch turns that into a no-op.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Errors are logged rather than thrown, as this runs from onDestroy and from both delivery
     * methods.
     */
    public void disableNotification() {
        try {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.cancel(notification_id);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    private void sendFailBroadcastToUI() {
        // Skipped when action_when_done equals the empty string; a null value still sends,
        // carrying the whole CloudFileDownload under CLOUD_FILE_DOWNLOAD.
        if (!"".equals(mCloudFileDownload.action_when_done)) {
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("CLOUD_FILE_DOWNLOAD_CANCEL");
            intentBroadcast.putExtra("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            sendBroadcast(intentBroadcast);
        }
    }

    private void sendSuccessBroadcastToUI() {
        // Same gate as the fail broadcast, but with the DONE action.
        if (!"".equals(mCloudFileDownload.action_when_done)) {
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("CLOUD_FILE_DOWNLOAD_DONE");
            intentBroadcast.putExtra("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            sendBroadcast(intentBroadcast);
        }
    }

}
