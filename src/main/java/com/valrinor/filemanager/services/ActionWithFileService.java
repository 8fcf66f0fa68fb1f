/*
 * Runs copy, delete, zip and extract jobs one at a time per kind, each kind with its own FIFO
 * queue. onStartCommand takes the job from the intent extras, appends it to its queue and calls
 * the matching start method. The start method hands the head of the queue to a worker service,
 * along with one shared result receiver, unless a job of that kind is still running. When the
 * worker reports back, the receiver clears that kind's current job and calls the start method
 * again, so the queue drains one job at a time. The four kinds never block each other.
 */
package com.valrinor.filemanager.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import com.valrinor.filemanager.models.actionfile.FileCopyMove;
import com.valrinor.filemanager.models.actionfile.FileDelete;
import com.valrinor.filemanager.models.actionfile.FileExtract;
import com.valrinor.filemanager.models.actionfile.FileZip;
import com.valrinor.filemanager.services.localfiles.CopyFileService;
import com.valrinor.filemanager.services.localfiles.DeleteFilesService;
import com.valrinor.filemanager.services.localfiles.ExtractFileService;
import com.valrinor.filemanager.services.localfiles.ZipFileService;
import com.valrinor.filemanager.utils.Constants;

import debug.log.AppLogger;

import java.util.ArrayList;

public class ActionWithFileService extends Service {
    public Context mContext;
    /**
     * Each list is a queue of pending jobs for one kind; onStartCommand appends at the end and the
     * matching start method takes from index 0.
     */
    public ArrayList<FileCopyMove> mListCopy = new ArrayList<>();
    public ArrayList<FileDelete> mListDelete = new ArrayList<>();
    public ArrayList<FileZip> mListZip = new ArrayList<>();
    public ArrayList<FileExtract> mListExtract = new ArrayList<>();

    /**
     * The current job of a kind is the one already handed to a worker; its busy flag is what holds
     * back the next job, and the receiver sets the field to null once the worker reports back.
     */
    public FileCopyMove mCurrentFileCopy;
    public FileDelete mCurrentFileDelete;
    public FileZip mCurrentFileZip;
    public FileExtract mCurrentFileExtract;

    /**
     * One receiver instance goes to all four worker services; it tells the kinds apart by which
     * key the result bundle contains.
     */
    public CopyResultReceiver mCopyResultReceiver;



    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Handler() binds to the calling thread's looper and onCreate runs on the main thread, so
        // results arrive on the same thread as onStartCommand and the queues are not touched from
        // two threads at once.
        mCopyResultReceiver = new CopyResultReceiver(new Handler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Only the first key found is handled, checked in the order copy, delete, zip,
            // extract, so an intent carrying two of these keys enqueues just one job.
            if (bundle.containsKey("FILE_COPY")) {
                FileCopyMove actionFiles = (FileCopyMove) bundle.getSerializable("FILE_COPY");
                mListCopy.add(actionFiles);
                startCopy();
            } else if (bundle.containsKey("FILE_DELETE")) {
                FileDelete fileDelete = (FileDelete) bundle.getSerializable("FILE_DELETE");
                mListDelete.add(fileDelete);
                startDelete();
            } else if (bundle.containsKey("FILE_ZIP")) {
                FileZip fileZip = (FileZip) bundle.getSerializable("FILE_ZIP");
                mListZip.add(fileZip);
                startZipFile();
            } else if (bundle.containsKey("FILE_EXTRACT")) {
                FileExtract fileExtract = (FileExtract) bundle.getSerializable("FILE_EXTRACT");
                mListExtract.add(fileExtract);
                startExtractFile();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Start Copy list copy in queue
     */
    public void startCopy() {
        AppLogger.log("startLoadData Copy in Queue");
        // Example: two copy intents arrive in a row; the first becomes current with isCopying true
        // and starts CopyFileService, while the second finds that flag set, returns here and waits
        // at index 0 of mListCopy until a FILE_COPY result clears the current job.
        if (mCurrentFileCopy != null && mCurrentFileCopy.isCopying) {
            return;
        }
        if (!mListCopy.isEmpty()) {
            mCurrentFileCopy = mListCopy.get(0);
            // The flag is set before the worker starts, so a startCopy call arriving meanwhile
            // returns early instead of launching a second copy.
            mCurrentFileCopy.isCopying = true;
            mListCopy.remove(0);

            // Removes the notification with this fixed id before a new copy is launched.
            cancelNotificationCopyFiles();

            Intent intent = new Intent(mContext, CopyFileService.class);
            intent.putExtra("FILE_COPY", mCurrentFileCopy);
            intent.putExtra("com.valrinor.filemanager.RECEIVER", mCopyResultReceiver);
            mContext.startService(intent);
        }
    }

    /**
     * Start Delete list delete in queue
     */
    public void startDelete() {
        if (mCurrentFileDelete != null && mCurrentFileDelete.isDeleting) {
            return;
        }
        if (!mListDelete.isEmpty()) {
            AppLogger.log("startLoadData Delete in Queue");
            mCurrentFileDelete = mListDelete.get(0);
            mCurrentFileDelete.isDeleting = true;
            mListDelete.remove(0);

            Intent intent = new Intent(mContext, DeleteFilesService.class);
            intent.putExtra("FILE_DELETE", mCurrentFileDelete);
            intent.putExtra("com.valrinor.filemanager.RECEIVER", mCopyResultReceiver);
            mContext.startService(intent);
        }
    }

    /**
     * Start zip list file in queue
     */
    public void startZipFile() {
        if (mCurrentFileZip != null && mCurrentFileZip.isZipFile) {
            return;
        }
        if (!mListZip.isEmpty()) {
            mCurrentFileZip = mListZip.get(0);
            mCurrentFileZip.isZipFile = true;
            mListZip.remove(0);

            Intent intent = new Intent(mContext, ZipFileService.class);
            intent.putExtra("FILE_ZIP", mCurrentFileZip);
            intent.putExtra("com.valrinor.filemanager.RECEIVER", mCopyResultReceiver);
            mContext.startService(intent);
        }
    }

    /**
     * Start extract list file in queue
     */
    private void startExtractFile() {
        if (mCurrentFileExtract != null && mCurrentFileExtract.isExtractFile) {
            return;
        }
        if (!mListExtract.isEmpty()) {
            mCurrentFileExtract = mListExtract.get(0);
            mCurrentFileExtract.isExtractFile = true;
            mListExtract.remove(0);

            Intent intent = new Intent(mContext, ExtractFileService.class);
            intent.putExtra("FILE_EXTRACT", mCurrentFileExtract);
            intent.putExtra("com.valrinor.filemanager.RECEIVER", mCopyResultReceiver);
            mContext.startService(intent);
        }
    }

    /**
     * Cancel notification copy files
     */
    public void cancelNotificationCopyFiles() {
        try {
            // Any failure in getting or cancelling the notification is logged and swallowed, so
            // the copy still starts.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(888888);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public class CopyResultReceiver extends ResultReceiver {

        public CopyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // A result whose bundle is null, or has none of the four keys, matches no branch; the
            // current job then stays set and its queue does not advance.
            if (resultData != null && resultData.containsKey("FILE_COPY")) {
                if (resultCode == Constants.SUCCESS_RESULT) {
                    FileCopyMove currentCopy = mCurrentFileCopy;
                }
                // The current job itself is cleared, not its flag, and startCopy then pulls the
                // next queued copy; with an empty queue the field stays null until the next
                // request.
                mCurrentFileCopy = null;
                startCopy();
            } else if (resultData != null && resultData.containsKey("FILE_DELETE")) {
                mCurrentFileDelete = null;
                startDelete();
            } else if (resultData != null && resultData.containsKey("FILE_ZIP")) {
                mCurrentFileZip = null;
                startZipFile();
            } else if (resultData != null && resultData.containsKey("FILE_EXTRACT")) {
                mCurrentFileExtract = null;
                startExtractFile();
            }
        }
    }
}
