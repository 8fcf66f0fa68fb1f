/*
 * Handles a FileDelete request on the worker thread. It sums the sizes of the listed paths,
 * reports progress through ActionWithFileState while FileUtils deletes each path in order, and
 * picks one summary message from the outcome. The summary is toasted on the main thread and, when
 * successful, triggers a REFRESH_DATA_FRAGMENT broadcast. It is then sent with the request and its
 * path to the ResultReceiver.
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

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileDelete;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.services.ActionWithFileState;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.NotificationCenter;

import debug.log.AppLogger;

import java.io.File;

/**
 * Deletes each listed path on the worker thread. The outcome is reported to the ResultReceiver
 * when each request finishes.
 */
public class DeleteFilesService extends IntentService {
    public static final String TAG = "DeleteFilesService";
    public Context mContext = this;
    public FileUtils mFileUtils;
    public FileDelete mFileDelete;
    public ResultReceiver mResultReceiver;
    /**
     * Summary of the last request. deliverResultToReceiver sends nothing while this is null.
     */
    public ActionMessageObject result;

    public long totalSize, currentSize;

    public final static int NOTIFICATION_ID_DELETE_FILES = 666999;

    public Handler handler;

    public DeleteFilesService() {
        super("DeleteFilesService");
        // The constructor runs on the main thread, so toasts posted from onHandleIntent are shown
        // there.
        handler = new Handler();
    }

    private void deliverResultToReceiver() {
        if (mResultReceiver != null &&  result != null) {
            Bundle bundle = new Bundle();
            // INPUT_PATH lets the receiver match the report to the request's path, and the code
            // follows the summary's success flag.
            int resultCode = result.isSuccess() ? Constants.SUCCESS_RESULT : Constants.FAILURE_RESULT;
            bundle.putString("INPUT_PATH", mFileDelete.path);
            bundle.putSerializable("FILE_DELETE", mFileDelete);
            mResultReceiver.send(resultCode, bundle);
        }
    }

  @Override
  public void onDestroy() {
    // onHandleIntent clears mResultReceiver after reporting, so this does not send the same report
    // twice.
    deliverResultToReceiver();
    cancelNotification();
    super.onDestroy();
  }

  private void rescanMediaFile() {
    Intent bIntent = new Intent("REFRESH_DATA_FRAGMENT");
    mContext.sendBroadcast(bIntent);
  }

  private void refreshDataBookMark() {
  }

  @Override
  public void onHandleIntent(Intent intent) {
    if (intent == null || intent.getExtras() == null) {
      stopSelf();
      return;
    }

    Bundle bundle = intent.getExtras();
    mFileDelete = (FileDelete) bundle.getSerializable("FILE_DELETE");
    mResultReceiver = bundle.getParcelable("com.valrinor.filemanager.RECEIVER");

    if (mFileDelete == null) {
      return;
    }

    NotificationCenter.showNotificationDeleteFile(mContext, NOTIFICATION_ID_DELETE_FILES, mFileDelete.path, 0);

    mFileUtils = new FileUtils();

    // Starts at 1 so currentSize * 100 / totalSize stays defined when all sizes are 0. With sizes
    // 400 and 600, the second item shows 400*100/1001 = 39%.
    totalSize = 1;
    currentSize = 0;
    for (FileInfo item : mFileDelete.listFileInfo) {
      totalSize = totalSize + FileUtils.getFileSize(item.getPath());
    }

    boolean isDeleteInRecycleBin = false;
    // 2 = delete action
    ActionWithFileState.startAction(mContext, 2);
    int deleteIsSuccess = 0;
    for (int i = 0; i < mFileDelete.listFileInfo.size(); i++) {
      String absoultePath = mFileDelete.listFileInfo.get(i).getPath();
      // Any path with this suffix marks the request as a recycle-bin deletion, which decides the
      // message below.
      if (absoultePath.endsWith(".recyclebin_toh_2")) isDeleteInRecycleBin = true;

      File file = new File(absoultePath);
      ActionWithFileState.updateProgress(mContext, currentSize * 100 / totalSize, absoultePath);
      currentSize += FileUtils.getFileSize(absoultePath);

      ActionMessageObject actionMessageObject = mFileUtils.deleteFileOrFolder(mContext, file);
      if (actionMessageObject.isSuccess()) {
        deleteIsSuccess++;
      }
    }
    ActionWithFileState.finishAction(mContext);

    // The recycle-bin case is checked first, so its success message wins whatever the delete
    // count. Otherwise 0 successes fail, 1 uses the single-item text, and 2 or more use the count
    // text.
    if (isDeleteInRecycleBin) {
      result = new ActionMessageObject(true, getString(R.string.message_recycle_bin_done));
    } else if (deleteIsSuccess == 0) {
      result = new ActionMessageObject(false, getString(R.string.message_delete_failed));
    } else if (deleteIsSuccess == 1) {
      result = new ActionMessageObject(true, getString(R.string.message_delete_success_one_item));
    } else {
      result = new ActionMessageObject(true, getString(R.string.message_delete_success_with_count));
    }

    handler.post(new Runnable() {
        @Override
        public void run() {
            CommonUtils.AppUtils.toast(mContext, result.getMessage());
        }
    });
    if (result.isSuccess())
      rescanMediaFile();
    deliverResultToReceiver();
    // Cleared so onDestroy does not deliver this report a second time.
    mResultReceiver = null;
  }

  public void cancelNotification() {
    try {
      int notifyId = NOTIFICATION_ID_DELETE_FILES;
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      notificationManager.cancel(notifyId);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }
}
