/*
 * Uploads the files of one queued CloudFileUpload job to a Google Drive folder, one job per
 * intent, on the IntentService worker thread. onCreate builds an OAuth2 credential once for the
 * instance. onHandleIntent takes the job and the ResultReceiver from the extras, builds a Drive
 * client and registers the cancel and update receivers. It then uploads either every path in the
 * job or its single content Uri with blocking execute calls. Any failure, cancel or network loss
 * is stored in mException, which deliverResultToReceiver turns into a result code and message.
 */
package com.valrinor.filemanager.services.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import app.core.utils.CommonUtils;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.UploadFileCallBack;
import com.valrinor.filemanager.controller.center.GoogleCloudCenter;
import com.valrinor.filemanager.controller.dropbox.UriHelpers;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Handles one upload request per intent. The result is reported from onDestroy, or at the start of
 * the next intent when one follows in the same instance, so every exit path records any failure in
 * mException before the service stops.
 */
public class UploadFileGoogleDriveService extends IntentService {

    public static final String TAG = UploadFileGoogleDriveService.class.getSimpleName();
    public Context mContext;

    public GoogleAccountCredential mGoogleAccountCredential;

    /**
     * Parent folder id for new files, copied from the job's folder_id on each intent.
     */
    public String mFolderId = "";

    public Drive mService;

    public ResultReceiver mResultReceiver;

    public Uri mUri;

    /**
     * Null means success. The upload loops keep the first error set and do not overwrite it with
     * later ones.
     */
    public Exception mException;
    /**
     * Fixed id, so each job's uploading notification replaces the previous one and
     * disableNotification cancels it by this id.
     */
    public int notification_id = 1111;
    public File fileUploaded;
    public CloudFileUpload mCloudFileUpload;
    public UploadFileCallBack mUploadFileCallBack;
    /**
     * Volatile because the cancel receiver writes it on the main thread while the worker thread
     * reads it between files.
     */
    public volatile boolean isCancel = false;

    public UploadFileGoogleDriveService() {
        super("UploadFileGoogleDriveService");
    }

    /**
     * Cancels the notification and drops both receivers before replying. The reply carries the job
     * in both outcomes and adds the error message only on failure.
     */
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

    /**
     * @return string mime type
     */
    public String getMimeType() {
        // Asks the content provider for the Uri's type; ContentResolver.getType returns null when
        // the provider reports none.
        return mContext.getContentResolver().getType(mUri);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The credential is created once per service instance and reused by the Drive client built
        // for each later intent.
        initGoogleAccountCredential();

    }

    @Override
    public void onDestroy() {
        // Early returns, cancel and network loss all reach the receiver through here.
        deliverResultToReceiver();
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Reports the previous intent's outcome first, since its receiver and exception are about
        // to be replaced and onDestroy would only report the last job.
        if (mResultReceiver != null) {
            deliverResultToReceiver();
        }
        mResultReceiver = null;
        mException = null;
        // Without extras no receiver is known yet, so this failure is recorded but not sent to
        // anyone.
        if (intent.getExtras() == null) {
            mException = new RuntimeException(mContext.getString(R.string.txt_upload_failed));
            stopSelf();
            return;
        }

        mCloudFileUpload = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
        mResultReceiver = intent.getExtras().getParcelable("com.valrinor.filemanager.RECEIVER");
        // Checked after the receiver is read, so a missing network is reported back as a failure
        // through onDestroy.
        if (!Utils.isNetworkConnect(mContext)) {
            mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
            stopSelf();
            return;
        }

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The root URL can be overridden with the "google.drive.server" system property; otherwise
        // Drive.DEFAULT_ROOT_URL is used.
        mService = new Drive.Builder(transport, jsonFactory, mGoogleAccountCredential).setApplicationName(mContext.getString(R.string.app_name)).setRootUrl(System.getProperty("google.drive.server", Drive.DEFAULT_ROOT_URL)).build();

        // Registered only after the early exits pass. deliverResultToReceiver removes them again.
        registerReceiver();
        mFolderId = mCloudFileUpload.folder_id;
        mUploadFileCallBack = mCloudFileUpload.uploadFileCallBack;
        // Passes -1 as progress; this service publishes no percentages.
        NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);

        // A path list takes precedence; the uri field is only parsed when paths is null.
        if (mCloudFileUpload.paths != null) {
            uploadMultiFile();
        } else {
            mUri = Uri.parse(mCloudFileUpload.uri);
            upload();
        }

        // Network loss during the upload puts the job back in the queue, and the recorded failure
        // is still reported.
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

    @Deprecated
    public void upload() {
        // Tries UriHelpers first and falls back to Utils; if neither resolves a local file, the
        // job fails with FileNotFoundException.
        try {
            java.io.File file = UriHelpers.getFileForUri(mContext, mUri);
            if (file == null)
                file = Utils.getFileFromUri(mContext, mUri);

            if (file == null) {
                mException = new FileNotFoundException(mContext.getString(R.string.lbl_file_not_found));
                return;
            }
            // Cancel is only checked before the request starts; a running execute call is not
            // interrupted by it.
            if (isCancel) {
                return;
            }
            String mimeType = getMimeType();
            File fileMetadata = new File();
            fileMetadata.setName(file.getName());
            mCloudFileUpload.file_name = file.getName();
            NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);
            fileMetadata.setParents(Collections.singletonList(mFolderId));

            FileContent mediaContent = new FileContent(mimeType, file);
            // Files of 5 MB or more are sent as a resumable upload.
            if (file.length() < 5242880L) {
                fileUploaded = mService.files().create(fileMetadata, mediaContent).execute();
            } else {
                fileUploaded = mService.files().create(fileMetadata, mediaContent).set("uploadType", "resumable").execute();
            }

        } catch (Exception e) {
            AppLogger.logException(e);
            // Keeps an error recorded earlier, such as the cancel message from onCancelled,
            // instead of replacing it with the exception that follows.
            if (mException == null) {
                mException = e;
            }
        }
    }

    /**
     * Uploads paths in order, each in its own try, so one bad file does not stop the rest. For
     * example, with three paths where the second fails, the first and third are uploaded and the
     * result is FAILURE_RESULT with the second file's message. fileUploaded ends up holding the
     * last successful file.
     */
    public void uploadMultiFile() {
        try {

            for (String path : mCloudFileUpload.paths) {
                if (isCancel) {
                    break;
                }

                try {
                    java.io.File file = new java.io.File(path);
                    // The MIME type comes from the path, not from a content provider as in
                    // upload().
                    String mimeType = FileNameUtils.getMimeType(path);
                    File fileMetadata = new File();
                    fileMetadata.setName(file.getName());
                    mCloudFileUpload.file_name = file.getName();
                    NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);
                    fileMetadata.setParents(Collections.singletonList(mFolderId));

                    FileContent mediaContent = new FileContent(mimeType, file);
                    // Files of 5 MB or more are sent as a resumable upload.
                    if (file.length() < 5242880L) {
                        fileUploaded = mService.files().create(fileMetadata, mediaContent).execute();
                    } else {
                        fileUploaded = mService.files().create(fileMetadata, mediaContent).set("uploadType", "resumable").execute();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                    if (mException == null) {
                        mException = e;
                    }
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
            if (mException == null) {
                mException = e;
            }
        }
    }

    private void initGoogleAccountCredential() {
        try {

            // Exponential back-off is attached to the credential. The account name comes from the
            // stored "GOOGLE_ACCOUNT_NAME" value; if setup throws, the error is only logged and
            // the credential may stay null.
            mGoogleAccountCredential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(GoogleCloudCenter.SCOPES)).setBackOff(new ExponentialBackOff());
            String googleAccountName = CommonUtils.AppUtils.get(this, "GOOGLE_ACCOUNT_NAME", "");
            mGoogleAccountCredential.setSelectedAccountName(googleAccountName);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs on the main thread. It raises the flag checked between files and stops the service, so
     * onDestroy reports a failure carrying the cancel message.
     */
    private void onCancelled() {
        isCancel = true;
        mException = new RuntimeException(mContext.getString(R.string.lbl_cancel_download));
        stopSelf();
    }

    public void registerReceiver() {
        try {
            // Unregisters first so that a second intent in the same instance does not register the
            // same receivers twice.
            unregisterReceiver();
            registerReceiver(receiverCancel, new IntentFilter("com.valrinor.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
            registerReceiver(receiverUpdate, new IntentFilter("com.valrinor.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Each call has its own try because unregistering a receiver that is not registered throws
     * IllegalArgumentException; keeping them separate lets the second still run.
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
                // On network loss the job is requeued and the service stops, so onDestroy reports
                // the failure.
                if (bundle.containsKey("NETWORK_DISCONNECT")) {
                    UDCloudHelper.getInstance().reAddFileUploadCloudToQueue(context, mCloudFileUpload);
                    mException = new RuntimeException(mContext.getString(R.string.txt_network_not_found));
                    stopSelf();
                }
                // Redraws the uploading notification for the current job.
                if (bundle.containsKey("CLOUD_FILE_UPLOAD_ADDED")) {
                    NotificationCenter.showNotificationUploading(mContext, notification_id, mCloudFileUpload, -1);
                }
            }
        }
    };
}
