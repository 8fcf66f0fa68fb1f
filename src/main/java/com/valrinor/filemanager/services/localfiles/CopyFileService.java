/*
 * Runs a copy, move or recycle-bin restore of a FileCopyMove request on the IntentService worker
 * thread, with a progress notification and a summary toast. onHandleIntent reads the request and
 * receiver and sums the source sizes. actionWithMultipleFiles then walks the list, picks a
 * FileUtils call per item in actionWithOneFile, and counts successes and failures. FileUtils
 * reports transfer progress through onProgress, which redraws the same notification. A receiver
 * registered in onCreate can cancel the transfer; onDestroy then clears the notification and sends
 * the request to the ResultReceiver.
 */
package com.valrinor.filemanager.services.localfiles;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.models.actionfile.FileCopyMove;
import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.observer.ObserverService;
import com.valrinor.filemanager.services.ActionWithFileState;
import com.valrinor.filemanager.utils.ActionMessageObject;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.NotificationCenter;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CopyFileService extends IntentService implements FileUtils.FileTransferListener {
  public static final String TAG = "CopyFileService";
  public Context mContext;
  public ResultReceiver mResultReceiver;

  public FileUtils mFileUtils;
  /**
   * Holds the request of the intent being handled. Each new intent replaces it, and receiverCancel
   * and onDestroy read whichever one is current.
   */
  public FileCopyMove mFileCopyMove;

  public final static int NOTIFICATION_ID_COPY_FILES = 888888;
  /**
   * Set by receiverCancel. Once true, deliverResultToReceiver reports FAILURE_RESULT with CANCEL
   * set to true instead of SUCCESS_RESULT.
   */
  volatile public boolean isCancel = false;

  public Handler handler;

  public long currentSize, totalSize;

  public CopyFileService() {
    super("CopyFileService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mContext = this;
    // Created in onCreate, which runs on the main thread, so runnables posted from the worker
    // thread run on the main looper.
    handler = new Handler();
    // A failed registration is swallowed, as is a failed unregister in onDestroy, so neither stops
    // the service.
    try {
      mContext.registerReceiver(receiverCancel,
          new IntentFilter("com.valrinor.filemanager.RECEIVER_CANCEL_COPY_FILES"));
    } catch (Exception ignored) {
    }
  }

  /**
   * Called only from onDestroy, so the caller hears back once when the service stops rather than
   * after each intent.
   */
  private void deliverResultToReceiver() {
    if (mResultReceiver != null) {
      Bundle bundle = new Bundle();
      int resultCode = Constants.SUCCESS_RESULT;
      if (isCancel) {
        bundle.putBoolean("CANCEL", true);
        resultCode = Constants.FAILURE_RESULT;
      }
      bundle.putSerializable("FILE_COPY", mFileCopyMove);
      mResultReceiver.send(resultCode, bundle);
    }
  }

  @Override
  public void onDestroy() {
    try {
      mContext.unregisterReceiver(receiverCancel);
    } catch (Exception ignored) {
    }

    cancelNotification();

    deliverResultToReceiver();

    // remove all track directories
    ObserverService.removeUntrackPaths(mContext);
    super.onDestroy();
  }

  @Override
  public void onHandleIntent(Intent intent) {
    // Without extras there is no request, so the service stops itself.
    if (intent == null || intent.getExtras() == null) {
      stopSelf();
      return;
    }

    Bundle bundle = intent.getExtras();
    mFileCopyMove = (FileCopyMove) bundle.getSerializable("FILE_COPY");
    mResultReceiver = bundle.getParcelable("com.valrinor.filemanager.RECEIVER");

    // A missing request returns before any notification or file work.
    if (mFileCopyMove == null) return;

    // show notification
    NotificationCenter.showNotificationCopyFiles(mContext, NOTIFICATION_ID_COPY_FILES, mFileCopyMove.from, mFileCopyMove.to, 0, mFileCopyMove.isMoveFiles, mFileCopyMove.isRestoring);

    mFileUtils = new FileUtils();
    mFileUtils.setFileTransferListener(this);

    // Starting at 1 keeps the percent division defined when every size is 0. For files of 300 and
    // 700 bytes the total is 1001, giving 0% before the first file and 300*100/1001 = 29% before
    // the second.
    totalSize = 1;
    currentSize = 0;
    for (FileInfo item : mFileCopyMove.listFiles) {
      totalSize = totalSize + FileUtils.getFileSize(item.getPath());
    }

    actionWithMultipleFiles();
  }

  /**
   * Progress for an item is sent before its size is added, so the percent shows only the work
   * already finished.
   */
  public void actionWithMultipleFiles() {
    int copyIsSuccess = 0;
    int copyIsFail = 0;
    // 5 = restore from recycle bin, 1 = move, 0 = copy
    if (mFileCopyMove.isRestoring) {
      ActionWithFileState.startAction(mContext, 5);
    } else
      ActionWithFileState.startAction(mContext, mFileCopyMove.isMoveFiles ? 1 : 0);
    ActionMessageObject result;
    for (int i = 0; i < mFileCopyMove.listFiles.size(); i++) {
      String path = mFileCopyMove.listFiles.get(i).getPath();
      File item = new File(path);

      ActionWithFileState.updateProgress(mContext, currentSize * 100 / totalSize, path);

      currentSize += FileUtils.getFileSize(path);
      // For recycle-bin items the target is taken from listPathTarget at the same index, so that
      // list must be at least as long as listFiles. Every other type goes to the single
      // destination.
      if (mFileCopyMove.fileType.equalsIgnoreCase("recycler_bin"))
        result = actionWithOneFile(item, mFileCopyMove.listPathTarget.get(i));
      else
        result = actionWithOneFile(item, mFileCopyMove.to);
      if (result.isSuccess()) {
        refreshDataBookMark(item);
        copyIsSuccess++;
      } else
        copyIsFail++;
    }
    ActionWithFileState.finishAction(mContext);
    // With 3 moved and 1 failed, the text is the move-success string, 3 and the plural label, then
    // a new line with the move-failed string, 1 and the singular label.
    if (copyIsSuccess > 0) {
      StringBuilder stringBuffer = new StringBuilder();
      String options = mFileCopyMove.isMoveFiles ? getString(R.string.message_move_success) : getString(R.string.txt_copy_success);
      stringBuffer.append(options).append(" ").append(copyIsSuccess).append(" ")
          .append(copyIsSuccess > 1 ? getString(R.string.lbl_files) : getString(R.string.lbl_file));
      if (copyIsFail > 0) {
        stringBuffer.append("\n");
        stringBuffer.append(mFileCopyMove.isMoveFiles ? getString(R.string.message_move_failed) : getString(R.string.message_copy_failed))
            .append(" ").append(copyIsFail).append(" ").append(copyIsFail > 1 ? getString(R.string.lbl_files) : getString(R.string.lbl_file));
      }
      result = new ActionMessageObject(true, stringBuffer.toString().trim());
    } else
      result = new ActionMessageObject(false, mFileCopyMove.isMoveFiles ? getString(R.string.message_move_failed) : getString(R.string.message_copy_failed));

    mFileCopyMove.fileType.equalsIgnoreCase("recycler_bin");
    onSuccess(result);
  }

  private void refreshDataBookMark(File file) {
    String pathCopyToNewFile = mFileCopyMove.to + "/" + file.getName();
    File fileObject = new File(pathCopyToNewFile);
    FileUtils.getFileInfo(fileObject, mContext);
    List<FileInfo> fileInfos = new ArrayList<>();
  }

  /**
   * Folder and favorite items are copied or moved whole to mFileCopyMove.to. Recycle-bin items are
   * always moved to targetPath, the only case that uses it. For any other type, a directory's
   * contents are filtered by that type, while a plain file is copied or moved as is.
   */
  public ActionMessageObject actionWithOneFile(File srcFile, String targetPath) {
    ActionMessageObject actionMessageObject;
    if (mFileCopyMove.fileType.equalsIgnoreCase("folder")
        || mFileCopyMove.fileType.equalsIgnoreCase("favorite")) {
      if (mFileCopyMove.isMoveFiles)
        actionMessageObject = mFileUtils.moveFileOrFolder(mContext, srcFile, mFileCopyMove.to);
      else
        actionMessageObject = mFileUtils.copyFileOrFolder(mContext, srcFile, mFileCopyMove.to);
    } else if (mFileCopyMove.fileType.equalsIgnoreCase("recycler_bin")) {
      actionMessageObject = mFileUtils.moveFileOrFolder(mContext, srcFile, targetPath);
    } else {
      if (srcFile.isDirectory()) {
        if (mFileCopyMove.isMoveFiles)
          actionMessageObject = mFileUtils.moveFilesInFolderByType(mContext, srcFile.getAbsolutePath(), mFileCopyMove.to, mFileCopyMove.fileType);
        else
          actionMessageObject = mFileUtils.copyFilesInFolderByType(mContext, srcFile.getAbsolutePath(), mFileCopyMove.to, mFileCopyMove.fileType);
      } else {
        if (mFileCopyMove.isMoveFiles)
          actionMessageObject = mFileUtils.moveFileOrFolder(mContext, srcFile, mFileCopyMove.to);
        else {
          Log.d("devlog", "copy");
          actionMessageObject = mFileUtils.copyFileOrFolder(mContext, srcFile, mFileCopyMove.to);
        }
      }
    }
    return actionMessageObject;
  }

  /**
   * The toast is posted to the handler because this runs on the worker thread. Only a result with
   * at least one success sends REFRESH_DATA_FRAGMENT.
   */
  public void onSuccess(ActionMessageObject result) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        CommonUtils.AppUtils.toast(mContext, result.getMessage());
      }
    });
    if (result.isSuccess()) {
      Intent broadcastIntent = new Intent("REFRESH_DATA_FRAGMENT");
      mContext.sendBroadcast(broadcastIntent);
    }
  }

  /**
   * Reacts to the shared cancel action only when INPUT_PATH equals this request's source. It then
   * sets isCancel, aborts the running FileUtils transfer and stops the service, whose onDestroy
   * reports the cancel.
   */
  public BroadcastReceiver receiverCancel = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Zip and extract notifications send this action too, with their own INPUT_PATH.
      if (!mFileCopyMove.from.equals(intent.getStringExtra("INPUT_PATH")))
        return;
      AppLogger.log("Cancel copy: " + mFileCopyMove.from);
      isCancel = true;
      if (mFileUtils != null)
        mFileUtils.cancelTransfer();
      stopSelf();
    }
  };

  /**
   * Errors are logged rather than thrown, so onDestroy still goes on to deliver the result.
   */
  public void cancelNotification() {
    try {
      int notifyId = NOTIFICATION_ID_COPY_FILES;
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      notificationManager.cancel(notifyId);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Called by FileUtils during a transfer. Reusing NOTIFICATION_ID_COPY_FILES updates the existing
   * notification in place.
   */
  @Override
  public void onProgress(int progress) {
    NotificationCenter.showNotificationCopyFiles(mContext, NOTIFICATION_ID_COPY_FILES, mFileCopyMove.from, mFileCopyMove.to, progress, mFileCopyMove.isMoveFiles, mFileCopyMove.isRestoring);
  }
}
