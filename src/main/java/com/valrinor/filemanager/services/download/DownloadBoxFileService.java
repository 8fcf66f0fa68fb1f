/*
 * Downloads one Box file or a batch of them on the IntentService worker thread, handling queued
 * intents one at a time. onHandleIntent reads a CloudFileDownload from the extras, checks the
 * network, registers cancel and update receivers and shows a progress notification, then either
 * downloads the single file or loops over listFiles through downLoadFile. The receivers run on the
 * main thread and share state with the worker through fields, chiefly the volatile isCancel flag
 * that downLoadFile and downloadMulti read after each request. Each run ends by cancelling the
 * notification, unregistering the receivers and sending a success or failure code to the caller's
 * ResultReceiver, while broadcasts report done or cancel to the UI.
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

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.DownloadFileCallBack;
import com.valrinor.filemanager.controller.UDCloudHelper;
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
import java.util.List;
import java.util.concurrent.CancellationException;

public class DownloadBoxFileService extends IntentService {

    public static final String TAG = "DownloadBoxFileService";
    public Context mContext;
    public CloudFileDownload mCloudFileDownload;
    public ResultReceiver mResultReceiver;
    public BoxApiFile mBoxApiFile;
    public FileOutputStream fileOutputStream;
    public DownloadFileCallBack mDownloadFileCallBack;
    /**
     * Set by onCancelled from a receiver on the main thread and read by the worker, hence
     * volatile; onHandleIntent clears it at the start of each intent.
     */
    public volatile boolean isCancel = false;
    public File file;
    /**
     * Number of files the current intent expects: the size of listFiles, or 1 when listFiles is
     * null; downloadMulti compares countFileDones against it.
     */
    public int TOTAL_FILES;
    /**
     * Files attempted in the current batch, failures included; a cancel breaks out of the loop
     * before the current file is counted.
     */
    public int countFileDones = 0;
    public int countFileSuccess = 0;
    public int progress = 0;
    /**
     * The same id is used to show and to cancel the progress notification, so each new showing
     * replaces the earlier one.
     */
    public int notification_id = 444;
    /**
     * Last exception caught by downLoadFile; each failure overwrites it, and the batch result
     * becomes a failure when it is set.
     */
    public Exception mException = null;

    public DownloadBoxFileService() {
        super("DownloadBoxFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The Box client is configured through the helper before the session is built, and one
        // BoxApiFile serves every intent this instance handles.
        UDCloudHelper.getInstance().configureBoxClient();
        BoxSession session = new BoxSession(mContext);
        mBoxApiFile = new BoxApiFile(session);

    }

    @Override
    public void onDestroy() {
        disableNotification();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent.getExtras() != null) {
            // Per-intent state is reset because the service instance, and so its fields, carry
            // over between queued intents.
            isCancel = false;
            mException = null;
            file = null;
            mCloudFileDownload = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");
            // set Total
            List<CloudFileDownload> listFiles = mCloudFileDownload.listFiles;
            if (listFiles != null) {
                TOTAL_FILES = listFiles.size();
            } else {
                TOTAL_FILES = 1;
            }

            mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
            // With no network the run ends at once with a failure result; receivers are not
            // registered yet, so the unregister inside deliverResultToReceiver only logs.
            if (!Utils.isNetworkConnect(mContext)) {
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
                deliverResultToReceiver(null);
                stopSelf();
                return;
            }

            // Registering before the blocking download lets a cancel or disconnect broadcast
            // arrive while it runs.
            registerReceiver();
            // Notification
            mDownloadFileCallBack = mCloudFileDownload.downloadFileCallBack;
            NotificationCenter.showNotificationDownloading(mContext, notification_id, mCloudFileDownload, 0);

            // A null listFiles means the CloudFileDownload itself is the one file to fetch.
            if (mCloudFileDownload.listFiles == null) {
                // One File
                file = downLoadFile(mCloudFileDownload);
                // A failed download with the network gone puts the request back in the queue; a
                // failure while connected is only reported.
                if (file == null && !Utils.isNetworkConnect(mContext)) {
                    UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(mContext, mCloudFileDownload);
                }
                // The receiver hears first; only on success do the DONE broadcast and the callback
                // fire, and unlike the batch path this file is not added to the MediaStore.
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
                // The batch result is judged after the loop, from mException and isCancel rather
                // than from countFileSuccess.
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
            // exception is logged here and never propagates to the caller.
            unregisterReceiver(receiverCancel);
            unregisterReceiver(receiverUpdate);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Tells the callback about the cancel before onCancelled runs; the worker notices the cancel
     * only once its blocking request returns.
     */
    public BroadcastReceiver receiverCancel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logInfo(LogMessageBuilder.begin("Cancel download file:\n").append(mCloudFileDownload.file_name).toString());
            if (mDownloadFileCallBack != null) {
                mDownloadFileCallBack.onError(new CancellationException(context.getString(R.string.lbl_cancel_download)));
            }
            onCancelled();
        }
    };
    public BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an update carrying NETWORK_DISCONNECT acts: the request is re-queued, the
            // download cancelled and the service asked to stop; other updates are ignored.
            if (intent.getExtras() != null && intent.getExtras().containsKey("NETWORK_DISCONNECT")) {
                UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(context, mCloudFileDownload);
                onCancelled();
                stopSelf();
            }

        }
    };

    /**
     * Returns the written file, or null on cancel, on an empty Box response, or on any exception,
     * which is logged and stored in mException.
     */
    public File downLoadFile(CloudFileDownload model) {
        try {
            ObserverService.untrackPath(mContext, model.local_path);
            // This local variable hides the field file, so batch downloads never set the field
            // that deleteFileDownload reads.
            File file = new File(model.local_path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Blocks the worker thread until the Box SDK has written the content into file.
            BoxDownload boxDownload = mBoxApiFile.getDownloadRequest(file, model.file_id)
                    .setContentType(BoxRequest.ContentTypes.URL_ENCODED)
                    .send();
            // A cancel that arrives during send is only seen here, after the request returns; the
            // written file is deleted and a CANCEL broadcast sent.
            if (isCancel) {
                file.delete();
                sendFailBroadcastToUI();
                return null;
            }
            if (boxDownload == null) {
                return null;
            } else {
                if (isCancel) {
                    return null;
                }
                return file;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            mException = e;
        }
        return null;
    }

    private void downloadMulti() {
        List<CloudFileDownload> listFiles = mCloudFileDownload.listFiles;
        // Counters restart for each batch; TOTAL_FILES was set in onHandleIntent from the same
        // list.
        countFileDones = 0;
        countFileSuccess = 0;
        if (listFiles != null && !listFiles.isEmpty()) {
            for (CloudFileDownload model : mCloudFileDownload.listFiles) {
                File fileDownload = downLoadFile(model);
                // Because this check follows the download, a cancel during file k stops the loop
                // before k is counted, so countFileDones never reaches TOTAL_FILES.
                if (isCancel) {
                    break;
                }
                // Failures count as done, so without a cancel DONE is broadcast after the last
                // file: with 3 files where the second fails, DONE goes out after the third with
                // countFileSuccess at 2.
                countFileDones++;
                if (fileDownload != null) {
                    countFileSuccess++;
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
     * The notification is cleared and the receivers removed before replying; the result is
     * SUCCESS_RESULT only for a non-null file, which alone is put under FILE_DOWNLOADED.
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
            if (file != null) {
                bundle.putSerializable("FILE_DOWNLOADED", file);
            }
            mResultReceiver.send(result, bundle);
        }
    }

    private void deliverResultToReceiverMultiFiles() {
        disableNotification();
        unregisterReceiver();
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int result = Constants.SUCCESS_RESULT;
            // For several files the code reflects whether any file threw or the request was
            // cancelled; a file that returns null for another reason still reports 0.
            if (mException != null || isCancel) {
                result = Constants.FAILURE_RESULT;
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            mResultReceiver.send(result, bundle);
        }
    }

    private void onCancelled() {
        // Set first, so the worker treats the download as cancelled as soon as its current request
        // returns.
        isCancel = true;
        try {
            // Any error from flushing or closing, including a null stream, is ignored so the
            // cleanup below still runs.
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ignored) {
        }
        disableNotification();
        deleteFileDownload();
        sendFailBroadcastToUI();
    }

    private void deleteFileDownload() {
        try {
            // When the field file is null, file.exists() throws and the catch turns this into a
            // no-op.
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

    private void publishProgress(int progress) {
        NotificationCenter.showNotificationDownloading(mContext, notification_id, mCloudFileDownload, progress);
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

    /**
     * Same gate as the fail broadcast, but with the DONE action.
     */
    private void sendSuccessBroadcastToUI() {
        if (!"".equals(mCloudFileDownload.action_when_done)) {
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("CLOUD_FILE_DOWNLOAD_DONE");
            intentBroadcast.putExtra("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            sendBroadcast(intentBroadcast);
        }
    }
}
