/*
 * Extracts the archive named by a FileExtract request into its target path using
 * FileUtils.extractFile, on the worker thread. A notification is shown while it runs. The result
 * message is toasted on the main thread. A success broadcasts REFRESH_DATA_FRAGMENT carrying the
 * target path, and the request is handed back to the ResultReceiver.
 */
package com.valrinor.filemanager.services.localfiles;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileExtract;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.NotificationCenter;

import debug.log.AppLogger;

/**
 * Extracts one archive on the worker thread. Each receiver is notified once its archive has been
 * handled; the notification is cancelled in onDestroy.
 */
public class ExtractFileService extends IntentService {
  public static final String TAG = "ExtractFileService";
  public Context mContext = this;
  public FileUtils mFileUtils;
  public FileExtract mFileExtract;
  public ResultReceiver mResultReceiver;
  public Handler handler;

  public final static int NOTIFICATION_ID_EXTRACT_FILES = 888889;

  public ExtractFileService() {
    super("ExtractFileService");
    // The constructor runs on the main thread, so toasts posted from the worker thread run there.
    handler = new Handler();
  }

  private void deliverResultToReceiver() {
    if (mResultReceiver != null) {
      Bundle bundle = new Bundle();
      // The code is 0 whatever the outcome, so the receiver learns which request finished but not
      // whether it worked.
      int resultCode = 0;
      bundle.putSerializable("FILE_EXTRACT", mFileExtract);
      mResultReceiver.send(resultCode, bundle);
    }
  }

  @Override
  public void onDestroy() {
    deliverResultToReceiver();
    cancelNotification();
    super.onDestroy();
  }

  @Override
  public void onHandleIntent(Intent intent) {
    // Without extras there is nothing to extract, so the service stops itself.
    if (intent == null || intent.getExtras() == null) {
      stopSelf();
      return;
    }

    Bundle bundle = intent.getExtras();
    this.mFileExtract = (FileExtract) bundle.getSerializable("FILE_EXTRACT");
    this.mResultReceiver = bundle.getParcelable("com.valrinor.filemanager.RECEIVER");

    if (mFileExtract == null) {
      return;
    }

    this.mFileUtils = new FileUtils();

    // show notification
    NotificationCenter.showNotificationZipOrExtractFile(mContext, NOTIFICATION_ID_EXTRACT_FILES,
        mFileExtract.pathExtractSource, mFileExtract.pathExtractTarget, 0, true);

    // Runs synchronously on the worker thread. The notification above passes true where
    // ZipFileService passes false for the same call.
    final ActionMessageObject actionMessageObject = mFileUtils.extractFile(mContext,
        mFileExtract.pathExtractSource, mFileExtract.pathExtractTarget);

    handler.post(new Runnable() {
        @Override
        public void run() {
            CommonUtils.AppUtils.toast(mContext, actionMessageObject.getMessage());
        }
    });

    if (actionMessageObject.isSuccess()) {
      Intent broadcastIntent = new Intent("REFRESH_DATA_FRAGMENT");
      // The target path lets listeners refresh the folder the archive was extracted into.
      broadcastIntent.putExtra("FILE_EXTRACT", this.mFileExtract.pathExtractTarget);
      mContext.sendBroadcast(broadcastIntent);
    }

    deliverResultToReceiver();
    // Cleared so onDestroy does not send this request back a second time.
    this.mResultReceiver = null;
  }

  public void cancelNotification() {
    try {
      int notificationId = NOTIFICATION_ID_EXTRACT_FILES;
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      notificationManager.cancel(notificationId);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }
}
