/*
 * Downloads one Google Drive file, or every entry of a batch in turn, to its local path on the
 * IntentService worker thread, and reports the outcome through a ResultReceiver, package-only
 * broadcasts and an optional callback. onCreate builds an OAuth2 credential once; onHandleIntent
 * then checks the network, registers the cancel and update receivers, shows a notification, builds
 * a Drive client and calls downLoadFile directly or through downloadMulti. The receivers run on
 * the main thread and share isCancel, outputStream and the current request with the worker, so a
 * cancel can close the stream while a download is running. Every path that gets past the request
 * check ends in a deliver method, which clears the notification and unregisters the receivers.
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

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.DownloadFileCallBack;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.center.GoogleCloudCenter;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.observer.ObserverService;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

public class DownloadGoogleFileService extends IntentService {

    public static final String TAG = "DownloadGoogleFileService";
    public GoogleAccountCredential mCredential;
    public Drive mService;
    /**
     * User-facing error built by downLoadFile; the deliver methods read it to choose the result
     * code and the error text.
     */
    public Exception mException;
    public ResultReceiver mResultReceiver;
    public File file;
    public Context mContext;
    public CloudFileDownload mCloudFileDownload;
    /**
     * Number of downloads in the current request: the batch size, or 1 for a single file;
     * downloadMulti compares its counter against it.
     */
    public int TOTAL_FILES;
    public int countFileDones = 0;
    public int countFileSuccess = 0;
    /**
     * Fixed id, so the start notification, any re-show and every cancel all address the same
     * notification slot.
     */
    public int notification_id = 111;
    /**
     * Held in a field rather than a local so that onCancelled and onDestroy, which run outside
     * downLoadFile, can close the stream being written.
     */
    public OutputStream outputStream;
    public DownloadFileCallBack mDownloadFileCallBack;

    /**
     * Runs on the main thread while the worker may be inside a download. It reports a
     * CancellationException to the callback, then onCancelled marks the request cancelled and
     * closes the stream before the service is stopped.
     */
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
     * NETWORK_DISCONNECT puts the current request back in the queue before cancelling it, so it
     * can be retried later; CLOUD_FILE_DOWNLOAD_ADDED shows the notification again with the same
     * -1 progress used when the download starts.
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
                if (extras.containsKey("CLOUD_FILE_DOWNLOAD_ADDED")) {
                    NotificationCenter.showNotificationDownloading(mContext, notification_id, mCloudFileDownload, -1);
                }
            }
        }
    };

    /**
     * Volatile because the receivers set it on the main thread and the download loop reads it on
     * the worker thread.
     */
    public volatile boolean isCancel = false;

    public DownloadGoogleFileService() {
        super("DownloadGoogleFileService");
    }

    /**
     * Called from several places (onDestroy, both deliver methods, onCancelled); a failure here is
     * only logged, so calling it more than once does no harm.
     */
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
        // The credential is created once per service instance, before any intent is handled, and
        // every request reuses it.
        initGoogleAccountCredential();
    }

    @Override
    public void onDestroy() {
        disableNotification();

        // The stream may still be unset if no download started; any exception is swallowed, so
        // destruction always reaches super.onDestroy.
        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // An intent without extras gets a null result and the service stops.
        if (intent.getExtras() != null) {
            // IntentService handles queued intents on the same instance, so the previous request's
            // error and file are cleared first.
            this.mException = null;
            this.file = null;
            this.mCloudFileDownload = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");
            if (this.mCloudFileDownload.listFiles != null) {
                TOTAL_FILES = this.mCloudFileDownload.listFiles.size();
            } else {
                TOTAL_FILES = 1;
            }
            this.mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
            // With no network the result goes out before the receivers are registered, so the
            // unregister inside deliverResultToReceiver throws and is only logged.
            if (!Utils.isNetworkConnect(mContext)) {
                CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.txt_network_not_found));
                deliverResultToReceiver(null);
                stopSelf();
                return;
            }
            registerReceiver();
            this.mDownloadFileCallBack = this.mCloudFileDownload.downloadFileCallBack;
            NotificationCenter.showNotificationDownloading(mContext, notification_id, this.mCloudFileDownload, -1);

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            // A new Drive client is built for each request. The root URL can be overridden through
            // the "google.drive.server" system property and otherwise falls back to the library
            // default.
            mService = new Drive.Builder(transport, jsonFactory, mCredential)
                    .setApplicationName(mContext.getString(R.string.app_name))
                    .setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();

            if (this.mCloudFileDownload.listFiles != null) {
                downloadMulti();
                deliverResultToReceiverMultiFiles();
            } else {
                this.file = downLoadFile(this.mCloudFileDownload);
                // A failed single download is re-queued only when it was not cancelled and the
                // network is down at that moment; server errors with the network up are not
                // retried.
                if (this.file == null && !isCancel && !Utils.isNetworkConnect(mContext)) {
                    UDCloudHelper.getInstance().reAddCloudFileDownloadToQueue(mContext, mCloudFileDownload);
                }
                // The receiver gets its result before the success broadcast and the callback.
                deliverResultToReceiver(this.file);

                if (this.file != null) {
                    sendSuccessBroadcastToUI();
                    if (mDownloadFileCallBack != null) {
                        mDownloadFileCallBack.onDownloadComplete(this.file);
                    }
                }
            }

        } else {
            deliverResultToReceiver(null);
            stopSelf();
        }
    }

    /**
     * Downloads the entries one after another. A failed entry does not stop the loop, but a cancel
     * skips all remaining entries. Each success is added to the media store. The success broadcast
     * fires when the counter reaches TOTAL_FILES, so with 3 entries it fires after the third
     * attempt even if some attempts failed.
     */
    private void downloadMulti() {
        if (this.mCloudFileDownload.listFiles != null && !this.mCloudFileDownload.listFiles.isEmpty()) {
            countFileDones = 0;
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
     * Streams one Drive file into its local path and returns the File, or null on cancel or error.
     * On error the partial file is deleted and mException is set.
     */
    private File downLoadFile(CloudFileDownload cloudFileDownload) {
        File file = null;
        try {
            // Stops tracking the target path before the file is created and written.
            ObserverService.untrackPath(this.mContext, cloudFileDownload.local_path);
            file = new File(cloudFileDownload.local_path);
            // Opening the stream creates or truncates the target file before any data arrives.
            outputStream = new FileOutputStream(file);
            AppLogger.log("mFileId: \n" + cloudFileDownload.file_id);
            AppLogger.log("mMimeType: \n" + cloudFileDownload.mime_type);
            Drive.Files.Get get = mService.files().get(cloudFileDownload.file_id);
            // Blocks until the whole media body has been written into the stream.
            get.executeMediaAndDownloadTo(outputStream);
            outputStream.flush();
            outputStream.close();
            // A cancel that arrives after the transfer finishes still discards the file.
            if (isCancel) {
                file.delete();
                sendFailBroadcastToUI();
                return null;
            }
            return file;
        } catch (Exception e) {
            AppLogger.logException(e);
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception closeEx) {
            }
            try {
                if (file != null) {
                    file.delete();
                }
                // HTTP errors add the server's status message to the user-facing text. In a batch
                // the last failure's message wins, because mException is only cleared per request.
                if (e instanceof HttpResponseException) {
                    HttpResponseException ex = (HttpResponseException) e;
                    mException = new Exception(mContext.getString(R.string.lbl_can_not_download_this_file) + "\n" + ex.getStatusMessage());
                } else {
                    mException = new Exception(mContext.getString(R.string.lbl_can_not_download_this_file));
                }
            } catch (Exception ex1) {
                AppLogger.logException(e);
            }
            return null;

        }
    }

    /**
     * Deletes whatever file the file field points to; any exception is ignored so that cancel
     * handling can go on.
     */
    private void deleteFileDownload() {
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Result is FAILURE only for a single-file request with no file, and the error text is
     * attached only when mException is set; FILE_DOWNLOADED is added only for a real file.
     */
    private void deliverResultToReceiver(File file) {
        disableNotification();
        unregisterReceiver();

        if (this.mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = Constants.SUCCESS_RESULT;
            if (file == null && mCloudFileDownload.listFiles == null) {
                resultCode = Constants.FAILURE_RESULT;
                if (mException != null) {
                    bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mException.getMessage());
                }
            }

            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", this.mCloudFileDownload);

            if (file != null)
                bundle.putSerializable("FILE_DOWNLOADED", file);

            this.mResultReceiver.send(resultCode, bundle);

        }

        // Any recorded error is also broadcast to the UI, whether or not a receiver was given.
        if (mException != null) {
            sendFailBroadcastToUI();
        }
    }

    /**
     * A batch reports FAILURE if any entry set mException; the files themselves are not included
     * in the bundle.
     */
    private void deliverResultToReceiverMultiFiles() {
        disableNotification();
        unregisterReceiver();

        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = Constants.SUCCESS_RESULT;
            if (mException != null) {
                resultCode = Constants.FAILURE_RESULT;
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", mException.getMessage());
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", mCloudFileDownload);
            mResultReceiver.send(resultCode, bundle);
        }

        if (mException != null) {
            sendFailBroadcastToUI();
        }
    }

    /**
     * Builds an OAuth2 credential for the Drive scopes with exponential back-off and selects the
     * account name saved under "GOOGLE_ACCOUNT_NAME", which defaults to an empty string. If this
     * fails the error is only logged and mCredential may stay null.
     */
    private void initGoogleAccountCredential() {
        try {
            // Initialize credentials and service object.
            this.mCredential = GoogleAccountCredential.usingOAuth2(
                    this, Arrays.asList(GoogleCloudCenter.SCOPES))
                    .setBackOff(new ExponentialBackOff());

            String mEmail = CommonUtils.AppUtils.get(this, "GOOGLE_ACCOUNT_NAME", "");
            this.mCredential.setSelectedAccountName(mEmail);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs on the main thread: sets the flag first so the worker sees it, then closes the stream,
     * clears the notification, deletes the file and tells the UI.
     */
    private void onCancelled() {
        this.isCancel = true;
        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
        }
        disableNotification();
        deleteFileDownload();
        sendFailBroadcastToUI();
    }

    /**
     * Sent with action CLOUD_FILE_DOWNLOAD_CANCEL for both cancels and failures, and limited to
     * this app's package.
     */
    private void sendFailBroadcastToUI() {
        Intent intent = new Intent();
        intent.setAction("CLOUD_FILE_DOWNLOAD_CANCEL");
        intent.setPackage(getPackageName());
        intent.putExtra("CLOUD_FILE_DOWNLOAD", this.mCloudFileDownload);
        sendBroadcast(intent);
    }

    private void sendSuccessBroadcastToUI() {
        // The success broadcast is skipped when action_when_done is the empty string.
        if (!"".equals(mCloudFileDownload.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_DONE");
            intent.setPackage(getPackageName());
            intent.putExtra("CLOUD_FILE_DOWNLOAD", this.mCloudFileDownload);
            sendBroadcast(intent);
        }
    }

    /**
     * Calls the no-argument unregister first, which has its own try, so any registration left from
     * an earlier queued request is removed without blocking the new one; RECEIVER_NOT_EXPORTED
     * restricts both receivers to broadcasts from inside the app.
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

    /**
     * Unregistering a receiver that is not registered throws; the exception is logged and the
     * second receiver is then not attempted.
     */
    public void unregisterReceiver() {
        try {
            this.unregisterReceiver(this.receiverCancel);
            this.unregisterReceiver(this.receiverUpdate);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
