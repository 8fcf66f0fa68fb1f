/*
 * Zips the paths listed in a FileZip request into one archive at pathZip using
 * FileUtils.zipMultiFolderOrFile on the worker thread. A notification is shown while it runs, a
 * success broadcasts REFRESH_DATA_FRAGMENT, and the message is toasted on the main thread. The
 * request reaches the ResultReceiver only from onDestroy, so one report goes out when the service
 * stops, carrying the last request handled.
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
import com.valrinor.filemanager.models.actionfile.FileZip;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.NotificationCenter;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ZipFileService extends IntentService {

  public static final String TAG = "ZipFileService";
  public Context mContext = this;
  public FileUtils mFileUtils;
  public FileZip mFileZip;
  public ResultReceiver mResultReceiver;
  public Handler handler;

  public final static int NOTIFICATION_ID_ZIP_FILES = 888899;

  public ZipFileService() {
    super("ZipFileService");
    // Created on the main thread that constructs the service, so posted toasts run there.
    handler = new Handler();
  }

  private void deliverResultToReceiver() {
    if (mResultReceiver != null) {
      Bundle bundle = new Bundle();
      // The code is 0 whatever the outcome; the receiver gets the request back but no success
      // flag.
      int resultCode = 0;
      bundle.putSerializable("FILE_ZIP", mFileZip);
      mResultReceiver.send(resultCode, bundle);
    }
  }

  @Override
  public void onDestroy() {
    // The only place the result is delivered. The receiver is never cleared, so whichever receiver
    // the last intent supplied gets the report.
    deliverResultToReceiver();
    cancelNotification();
    super.onDestroy();
  }

  @Override
  public void onHandleIntent(Intent intent) {
    // Without extras the service stops itself before touching any files.
    if (intent == null || intent.getExtras() == null) {
      stopSelf();
      return;
    }

    Bundle bundle = intent.getExtras();
    this.mFileUtils = new FileUtils();
    this.mFileZip = (FileZip) bundle.getSerializable("FILE_ZIP");
    this.mResultReceiver = bundle.getParcelable("com.valrinor.filemanager.RECEIVER");

    if (mFileZip == null) {
      return;
    }

    // show notification
    NotificationCenter.showNotificationZipOrExtractFile(mContext, NOTIFICATION_ID_ZIP_FILES,
        mFileZip.pathSource, mFileZip.pathZip, 0, false);

    // The FileInfo items are reduced to their paths, in list order, for the zip call.
    List<String> listsSource = new ArrayList<>();
    for (int i = 0; i < mFileZip.listFiles.size(); i++) {
      listsSource.add(mFileZip.listFiles.get(i).getPath());
    }

    final ActionMessageObject actionMessageObject = mFileUtils.zipMultiFolderOrFile(mContext, listsSource, mFileZip.pathZip);
    if (actionMessageObject.isSuccess()) {
      mContext.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
    }

    // Posted to the handler so the toast shows on the main thread rather than the worker thread.
    handler.post(new Runnable() {
        @Override
        public void run() {
            CommonUtils.AppUtils.toast(mContext, actionMessageObject.getMessage());
        }
    });

  }

  /**
   * Errors are logged rather than thrown, so onDestroy still reaches super.onDestroy.
   */
  public void cancelNotification() {
    try {
      int notifyId = NOTIFICATION_ID_ZIP_FILES;
      NotificationManagerCompat notificationManager = NotificationManagerCompat
          .from(this);
      notificationManager.cancel(notifyId);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }
}
