/*
 * A started service that runs at most one send and one receive at a time, chosen by the intent
 * action: send_start, send_cancel, receive_start or receive_cancel. Each start cancels the earlier
 * task of its kind, builds a manager, attaches a listener, checks the network and only then calls
 * init(). The listeners ignore events from a task that is no longer current, keep one notification
 * per direction up to date, and broadcast key, start, success, cancel and error events for
 * SendAnyWhereHelper. A receive bound for the SD card lands in a cache folder and is moved to the
 * chosen folder on success; any other receive is added to the media store.
 */
package com.valrinor.filemanager.sendanywhere;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.core.utils.CommonUtils;
import debug.log.AppLogger;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.MediaStoreUtils;
import com.valrinor.filemanager.utils.Utils;

import transfer.FileSendManager;
import transfer.ListSendManager;
import transfer.SendManager;
import app.transfer.BaseTask;
import app.transfer.BaseUploadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendAnyWhereService extends Service {

    /**
     * Send and receive each own one notification ID, so each update replaces that direction's
     * notification instead of adding another.
     */
    public static final int SEND_NOTIFICATION_ID = 0;
    public static final int RECEIVE_NOTIFICATION_ID = 1;
    public static final String CHANEL_ID = "send_anywhere";

    /**
     * The current send, or null when none runs; its listener compares against this to drop stale
     * events.
     */
    public ListSendManager sendTask;

    public FileSendManager receiveTask;
    /**
     * These receive fields are reset by every handleReceiveTask and read later by the receive
     * listener, which is why a replaced listener must return early instead of using the new
     * values.
     */
    public boolean receivePathInSDCard = false;
    public String receiveKey;
    public String receivePath;
    public String receiveTempPath;

    public NotificationManager nm;

    /**
     * Holds only the announced names that passed the directory checks; only these are moved or
     * added to the media store.
     */
    public List<String> receiveFileNames;

    @Override
    public void onCreate() {
        super.onCreate();

        BaseTask.apiKey = SendAnyWhereConfig.KEY;

        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel ID passed to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANEL_ID, "Send Anywhere", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service receives a null intent, which carries no command.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        String action = intent.getAction();

        // -1 stands for any other action and matches no case below, so such intents only return
        // START_STICKY.
        int what = -1;
        switch (action) {
            case "send_start": {
                what = 0;
                break;
            }
            case "send_cancel": {
                what = 1;
                break;
            }
            case "receive_start": {
                what = 2;
                break;
            }
            case "receive_cancel": {
                what = 3;
                break;
            }
        }

        switch (what) {
            case 0: {
                handleSendTask(intent);
                break;
            }
            case 1: {
                cancelSendTask();
                break;
            }
            case 2: {
                handleReceiveTask(intent);
                break;
            }
            case 3: {
                cancelReceiveTask();
                break;
            }
        }


        return START_STICKY;
    }

    private void handleSendTask(Intent intent) {
        // Each path is wrapped as a SimpleFileInfo, so its name, size and time are read once,
        // here.
        ArrayList<String> paths = intent.getStringArrayListExtra("send_paths");
        ArrayList<ListSendManager.ListSendCallback> files = new ArrayList<>();

        for (String p : paths) {
            files.add(new SimpleFileInfo(new File(p)));
        }
        // Only one send runs at a time; cancelling an existing one also broadcasts send_cancel.
        cancelSendTask();
        sendTask = new ListSendManager(this, files, true);
        // Captured so the listener can tell whether it still belongs to the current send.
        final ListSendManager task = sendTask;

        // The callback is attached before init() is called at the end, so events from the task's
        // start reach it.
        sendTask.listener = new SendManager.Listener() {

            @Override
            public void onNotify(int stage, int state, Object data) {
                // After a cancel or a newer send, sendTask no longer equals task, so late events
                // are dropped.
                if (sendTask != task) {
                    return;
                }
                switch (stage) {
                    case 10: {
                        switch (state) {
                            // the transfer key has been created
                            case BaseUploadTask.STATE_PREPARING_KEY: {
                                // In this state data is the key string; a null key produces no
                                // notification and no broadcast.
                                String key = (String) data;
                                if (key != null) {
                                    broadcastSendKey(key);
                                }
                                break;
                            }
                        }
                    break;
                    }
                    case BaseUploadTask.STAGE_TRANSFERRING: {
                    SendManager.FileItem item = (SendManager.FileItem) data;
                        break;
                    }
                    case 1: {
                        switch (state) {
                            case BaseTask.STATE_FINISHED_SUCCESS: {
                            // Cleared before success() so that a later cancelSendTask finds no
                            // task and broadcasts no send_cancel for a send that already finished.
                            sendTask = null;
                            success(SEND_NOTIFICATION_ID);
                            break;
                            }
                            case BaseTask.STATE_FINISHED_CANCEL: {
                            cancelSendTask();
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        AppLogger.log("Error");
                        // The two listed error states end the send through cancelSendTask; any
                        // other error state is only logged.
                        switch (state) {
                            case 532: {
                                cancelSendTask();
                                break;
                            }
                            case 553: {
                                cancelSendTask();
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        };

        // With no network, the task object exists but init() is never called, and the service stops
        // itself.
        if (!Utils.isNetworkConnect(this)) {
            CommonUtils.AppUtils.toast(this, getString(R.string.txt_network_not_found));
            stopSelf();
            return;
        }

        // Posts the processing notification and broadcasts send_start before init(), so the
        // helper's progress dialog is open before a key can arrive.
        startProcess("send_cancel", SEND_NOTIFICATION_ID);
        sendTask.init();
    }

    /**
     * Does nothing when no send is active, so repeated calls send only one send_cancel broadcast.
     */
    private void cancelSendTask() {
        AppLogger.log("cancelSendTask");
        if (sendTask != null) {
            sendTask.cancel();
            sendTask = null;
            nm.cancel(SEND_NOTIFICATION_ID);
            // Lets the helper close its progress dialog.
            sendBroadcast(new Intent("send_cancel"));
        }
    }

    private void handleReceiveTask(Intent intent) {
        // Only one receive runs at a time.
        cancelReceiveTask();
        receiveKey = intent.getStringExtra("receive_key");
        receivePath = intent.getStringExtra("receive_path");

        receiveFileNames = new ArrayList<>();

        // Files bound for the SD card are received into a cache folder and moved afterwards
        if (Utils.isSDCardPath(this, receivePath)) {
            receivePathInSDCard = true;
            receiveTempPath = Utils.getRootSendAnyWhereCacheDir(this);
            receiveTask = new FileSendManager(this, receiveKey, new File(receiveTempPath));
        }
        else {
            receivePathInSDCard = false;
            // The cache folder is not used when the destination is not on the SD card.
            receiveTempPath = "";
            receiveTask = new FileSendManager(this, receiveKey, new File(receivePath));
        }

        // Captured, as for sends, so the listener can tell whether it still belongs to the current
        // receive.
        final FileSendManager task = receiveTask;
        receiveTask.listener = new SendManager.Listener() {

            @Override
            public void onNotify(int stage, int state, Object data) {
                if (receiveTask != task) {
                    return;
                }
                switch (stage) {
                    case 10: {
                        switch (state) {
                            // names of the incoming files
                            case BaseUploadTask.STATE_PREPARING_FILE_LIST: {
                                // In this state data is the array of incoming items.
                                SendManager.FileItem[] files = (SendManager.FileItem[]) data;

                                for (SendManager.FileItem item : files) {
                                    AppLogger.error("SendAnyWhereHelper:" + item.name);
                                    // Names that would resolve outside the destination are
                                    // skipped: with receivePath /a/b and the name ../c, the target
                                    // resolves to /a/c, which lacks the prefix /a/b/, so it is not
                                    // recorded. On the SD card the name must also stay inside the
                                    // cache folder.
                                    if (isInsideDirectory(receivePath, item.name)
                                            && (!receivePathInSDCard || isInsideDirectory(receiveTempPath, item.name))) {
                                        receiveFileNames.add(item.name);
                                    }
                                }

                                break;
                            }
                        }

                        break;
                    }
                    case BaseUploadTask.STAGE_TRANSFERRING: {
                        SendManager.FileItem item = (SendManager.FileItem) data;
                        if (item != null) {
                            updateProgress(item, "receive_cancel", RECEIVE_NOTIFICATION_ID);
                        }
                        break;
                    }
                    case 1: {
                        switch (state) {
                            case BaseTask.STATE_FINISHED_SUCCESS: {
                                // Only files received into the cache folder need moving; the list
                                // holds just the names recorded from the file list.
                                if (receivePathInSDCard) {
                                    FileUtils fileUtils = new FileUtils();
                                    for (String fileName : receiveFileNames) {
                                        File tempFile = new File(receivePath, fileName);
                                        // When the destination already has a file of that name,
                                        // the cached copy is renamed to a name from
                                        // formatFileNameWhenDuplicate and moved under it, so the
                                        // existing file is kept.
                                        if (tempFile.exists()) {
                                            String newFileName = FileNameUtils.formatFileNameWhenDuplicate(receivePath, fileName);
                                            FileUtils.renameFile(SendAnyWhereService.this, newFileName, new File(receiveTempPath, fileName).getAbsolutePath());
                                            fileUtils.moveFileOrFolder(SendAnyWhereService.this, new File(receiveTempPath, newFileName), receivePath);
                                        }
                                        else {
                                            fileUtils.moveFileOrFolder(SendAnyWhereService.this, new File(receiveTempPath, fileName), receivePath);
                                        }
                                    }
                                }
                                else {
                                    // Adds the separator only when missing, so /x/dl and a.jpg
                                    // become /x/dl/a.jpg, as does /x/dl/ with a.jpg.
                                    String dirPath = receivePath.endsWith("/") ? receivePath : receivePath + "/";

                                    for (String fileName : receiveFileNames) {
                                        // Files written straight to the destination are registered
                                        // with the media store one path at a time.
                                        MediaStoreUtils.addToMediaStore(SendAnyWhereService.this, dirPath + fileName);
                                    }
                                }
                                success(RECEIVE_NOTIFICATION_ID);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (state) {
                            // Each listed error state posts a notification with its own message,
                            // which fail() also broadcasts as receive_error; other error states
                            // post nothing.
                            case 533: {
                                fail(RECEIVE_NOTIFICATION_ID, getString(R.string.message_sendanywhere_invalid_download_path));
                                break;
                            }
                            case 532: {
                                fail(RECEIVE_NOTIFICATION_ID, getString(R.string.message_sendanywhere_invalid_key));
                                break;
                            }
                            case 553: {
                                fail(RECEIVE_NOTIFICATION_ID, getString(R.string.message_sendanywhere_network_fail));
                                break;
                            }
                        }
                        // Every error in this stage then drops the receive task, whether or not
                        // its state is listed.
                        cancelReceiveTask();
                        break;
                    }
                }
            }
        };

        // As with sends, the task has been built but init() is never called when there is no
        // network.
        if (!Utils.isNetworkConnect(this)) {
            CommonUtils.AppUtils.toast(this, getString(R.string.txt_network_not_found));
            stopSelf();
            return;
        }

        // A toast announces the receive; sends get no such toast.
        CommonUtils.AppUtils.toast(this, getString(R.string.message_receive_file));

        startProcess("receive_cancel", RECEIVE_NOTIFICATION_ID);
        receiveTask.init();
    }

    /**
     * Returns true only when baseDir joined with name, after canonical resolution, lies below
     * baseDir. Canonical paths fold ".." segments and symbolic links; a null name or an
     * IOException gives false.
     */
    private static boolean isInsideDirectory(String baseDir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            // The trailing separator keeps a sibling such as /a/bc from counting as inside /a/b.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unlike cancelSendTask, this sends no broadcast.
     */
    private void cancelReceiveTask() {
        if (receiveTask != null) {
            receiveTask.cancel();
            receiveTask = null;
            nm.cancel(RECEIVE_NOTIFICATION_ID);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts the ongoing notification with a Cancel button whose intent carries the given cancel
     * action back to onStartCommand.
     */
    private void startProcess(String action, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANEL_ID);
        builder.setSmallIcon(R.mipmap.ic_app);
        builder.setContentTitle("SendAnyWhere");
        builder.setContentText(getString(R.string.message_processing));
        builder.setAutoCancel(false);
        builder.addAction(createCancelAction(action));

        nm.notify(notificationId, builder.build());

        // Only a send broadcasts its start; the helper shows no dialog for a receive.
        if (notificationId == SEND_NOTIFICATION_ID)
            sendBroadcast(new Intent("send_start"));
    }

    private void success(int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANEL_ID);
        builder.setSmallIcon(R.mipmap.ic_app);
        builder.setContentTitle("SendAnyWhere");
        builder.setContentText(getString(R.string.txt_download_success));
        // Auto-cancel lets a tap dismiss the finished notification, unlike the ongoing ones.
        builder.setAutoCancel(true);

        nm.notify(notificationId, builder.build());

        // Only a receive announces success, which makes the helper refresh its listener.
        if (notificationId == RECEIVE_NOTIFICATION_ID)
            sendBroadcast(new Intent("receive_success"));
    }

    private void updateProgress(SendManager.FileItem item, String action, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANEL_ID);
        builder.setSmallIcon(R.mipmap.ic_app);
        builder.setContentTitle("SendAnyWhere");
        builder.setContentText("File : " + item.name);
        // A zero total would divide by zero, so progress shows 0. Multiplying before dividing
        // keeps integer precision: offset=512, size=2048 gives 25.
        if (item.size == 0L) {
            builder.setProgress(100, 0, false);
        }
        else {
            builder.setProgress(100, (int) (item.offset * 100L / item.size), false);
        }
        builder.setAutoCancel(false);
        // The Cancel button is re-added on every update because each update builds a new
        // notification.
        builder.addAction(createCancelAction(action));

        nm.notify(notificationId, builder.build());
    }

    private void fail(int notificationId, String error) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANEL_ID);
        builder.setSmallIcon(R.mipmap.ic_app);
        builder.setContentTitle("SendAnyWhere");
        builder.setContentText(error);
        builder.setAutoCancel(true);

        nm.notify(notificationId, builder.build());

        // Only receive errors are broadcast, and the helper shows them in a dialog.
        if (notificationId == RECEIVE_NOTIFICATION_ID) {
            Intent intent = new Intent("receive_error");
            intent.putExtra("message", error);
            sendBroadcast(intent);
        }
    }

    /**
     * Replaces the processing notification under the same ID with one showing the key, and
     * broadcasts the key for the helper's share and copy dialog.
     */
    private void broadcastSendKey(String key) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANEL_ID);
        builder.setSmallIcon(R.mipmap.ic_app);
        builder.setContentTitle("SendAnyWhere");
        builder.setContentText(getString(R.string.message_sendanywhere_key) + key);
        builder.setAutoCancel(false);
        builder.addAction(createCancelAction("send_cancel"));

        nm.notify(SEND_NOTIFICATION_ID, builder.build());

        Intent intent = new Intent("send_key");
        intent.putExtra("send_key", key);
        sendBroadcast(intent);
    }

    private NotificationCompat.Action createCancelAction(String action) {
        Intent intent = new Intent(this, SendAnyWhereService.class);
        intent.setAction(action);
        // All requests share request code 0. Intents with different actions do not match, so the
        // send and receive cancel actions stay separate PendingIntents. Android 12+ asks for a
        // mutability flag.
        PendingIntent pi = PendingIntent.getService(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The same Cancel button serves every ongoing notification; only the action inside its
        // intent differs.
        return new NotificationCompat.Action(R.drawable.ic_action_remove, getString(R.string.cancel), pi);
    }
}
