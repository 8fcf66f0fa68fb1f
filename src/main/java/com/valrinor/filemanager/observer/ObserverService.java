/*
 * Watches shared storage for new files and shows a notification for each qualifying one. Intents
 * dispatched by onStartCommand drive it: a start request walks the internal storage tree, and the
 * SD card tree when present, and puts one MyFileObserver per directory in mapFileObservers. Those
 * observers send ADD_PATH and REMOVE_PATH intents back to this same service. Added directories get
 * their own observer, and added files lead to notifyNewFile unless they are in untrackPaths.
 * isObserving, mapFileObservers and untrackPaths are the state shared across these calls, so they
 * last only as long as this service instance.
 */
package com.valrinor.filemanager.observer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.BitmapUtils;
import com.valrinor.filemanager.utils.CheckPermissions;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {

    /**
     * Intent extra key for the path in ADD_PATH, REMOVE_PATH and UNTRACK_PATH intents, including
     * the intents MyFileObserver sends.
     */
    public static final String PATH = "path";
    public static final String ACTION_START_OBSERVE = "com.valrinor.filemanager.start_observe";
    public static final String ACTION_STOP_OBSERVE = "com.valrinor.filemanager.stop_observe";
    public static final String ACTION_ADD_PATH = "com.valrinor.filemanager.add_path";
    public static final String ACTION_REMOVE_PATH = "com.valrinor.filemanager.remove_path";
    public static final String ACTION_UNTRACK_PATH = "com.valrinor.filemanager.untrack_path";
    public static final String ACTION_REMOVE_UNTRACK_PATH = "com.valrinor.filemanager.remove_untrack_path";
    /**
     * Matched as a plain substring of an absolute path, so any path with a dot-prefixed segment
     * counts as hidden, e.g. "/storage/emulated/0/.thumbs/x".
     */
    public String HIDDEN_FILE_DETECTIVE = "/.";
    /**
     * Keyed by absolute directory path; stays null until the first successful startObserve, and
     * stopObserve empties the same instance rather than discarding it.
     */
    public HashMap<String, FileObserver> mapFileObservers;
    public boolean isObserving = false;
    /**
     * Matched by exact string equality, so listing a directory does not suppress notifications for
     * files inside it.
     */
    public List<String> untrackPaths = new ArrayList<>();


    /**
     * Below Android O it sends a START_OBSERVE intent; on O and later it does nothing, so nothing
     * in this file starts observing there.
     */
    public static void startService(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, ObserverService.class);
            intent.setAction(ACTION_START_OBSERVE);
            context.startService(intent);
        }
    }

    /**
     * Adds a path whose later ADD_PATH events will not raise a notification.
     */
    public static void untrackPath(Context context, String path) {
        AppLogger.log(" JaneDoe untrackPath : " + path);
        Intent intent = new Intent(context, ObserverService.class);
        intent.setAction(ACTION_UNTRACK_PATH);
        intent.putExtra(PATH, path);
        context.startService(intent);
    }

    /**
     * Clears every untracked path, so those paths notify again.
     */
    public static void removeUntrackPaths(Context context) {
        AppLogger.log(" JaneDoe removeUntrackPaths : ");
        Intent intent = new Intent(context, ObserverService.class);
        intent.setAction(ACTION_REMOVE_UNTRACK_PATH);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.log("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can pass when it recreates a START_STICKY service, is
        // handled as a start request.
        String action = ACTION_START_OBSERVE;
        if (intent != null) {
            action = intent.getAction();
        }
        AppLogger.log(action);
        if (ACTION_START_OBSERVE.equals(action)) {
            startObserve();
        } else if (ACTION_STOP_OBSERVE.equals(action)) {
            stopObserve();
        } else if (ACTION_ADD_PATH.equals(action)) {
            addObserve(intent.getStringExtra(PATH));
        } else if (ACTION_REMOVE_PATH.equals(action)) {
            removeObserve(intent.getStringExtra(PATH));
        } else if (ACTION_UNTRACK_PATH.equals(action)) {
            addToUntrackList(intent.getStringExtra(PATH));
        } else if (ACTION_REMOVE_UNTRACK_PATH.equals(action)) {
            if (untrackPaths != null) {
                untrackPaths.clear();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which reaches
        // the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every inotify watch so no MyFileObserver keeps sending intents after the
        // service is gone.
        stopObserve();
    }

    private void addToUntrackList(String path) {
        AppLogger.log("ACTION_UNTRACK_PATH:" + path);
        if (!untrackPaths.contains(path)) {
            untrackPaths.add(path);
        }
    }

    private boolean isInUntrackPaths(String path) {
        return untrackPaths.contains(path);
    }

    /**
     * A directory path gets its own observer, so files later created inside it are also reported;
     * a file path may produce a notification.
     */
    private void addObserve(String path) {
        AppLogger.log("ACTION_ADD_PATH:" + path);
        // If observing is off, the full rescan stands in for this request and the given path
        // itself is neither watched nor notified.
        if (!isObserving) {
            startObserve();
            return;
        }
        if (path != null) {
            File file = new File(path);
            if (file.isDirectory()) {
                AppLogger.log("addObserve : " + path);
                FileObserver fileObserver = new MyFileObserver(this, path);
                mapFileObservers.put(path, fileObserver);
                fileObserver.startWatching();
            } else if (!isInUntrackPaths(path) && FileUtils.checkValidFileToManage(file)) {
                notifyNewPath(path);
            }
        }
    }

    private void removeObserve(String path) {
        AppLogger.log("ACTION_REMOVE_PATH:" + path);
        // Same fallback as addObserve: the rescan rebuilds the whole map, so the removal is not
        // needed.
        if (!isObserving) {
            startObserve();
            return;
        }
        if (path != null) {
            if (mapFileObservers != null && mapFileObservers.containsKey(path)) {
                AppLogger.log("removeObserve : " + path);
                mapFileObservers.get(path).stopWatching();
                mapFileObservers.remove(path);
            }
        }
    }

    /**
     * Builds the observer map by depth-first traversal with an explicit stack, then starts every
     * watch at once after the walk ends.
     */
    private void startObserve() {
        if (isObserving) return;
        // Without storage permission it returns with isObserving still false, so the next request
        // tries again.
        if (!CheckPermissions.getInstant().checkAccessStoragePermission(this)) {
            return;
        }
        AppLogger.log("startObserve");
        isObserving = true;
        if (mapFileObservers == null) {
            mapFileObservers = new HashMap<>();
        }
        String sdPath = Utils.getPathSDCard(this);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Stack<String> stack = new Stack<>();
        stack.push(path);
        // Pushed after internal storage, so the SD card tree is popped and walked first.
        if (sdPath != null) {
            stack.push(sdPath);
        }
        List<String> listNomediaFiles = new ArrayList<>();
        // The stack always holds at least one root here, so the pop before the empty check cannot
        // fail on the first pass.
        while (true) {
            // pop next element from the stack
            String current = stack.pop();
            FileObserver fileObserver;
            fileObserver = new MyFileObserver(this, current);
            mapFileObservers.put(current, fileObserver);
            File directory = new File(current);
            try {
                if (directory.listFiles() != null) {
                    // check all child elements of the directory
                    for (File child : directory.listFiles()) {
                        String childPath = child.getAbsolutePath();
                        //check hidden folder
                        if (!childPath.contains(HIDDEN_FILE_DETECTIVE)) {
                            if (child.isDirectory()) {
                                //skip folders that contain a .nomedia file
                                if (FileUtils.checkValidDirectoryToManage(child)) {
                                    if (listNomediaFiles.contains(listNomediaFiles) || Utils.containsNomediaFile(child)) {
                                        listNomediaFiles.add(childPath);
                                    } else {
                                        stack.push(childPath);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failing directory is logged and skipped, and the walk goes on with the rest of
                // the stack.
                AppLogger.logException(e);
            }
            if (stack.isEmpty()) {
                break;
            }
        }
        // Watching starts only after the full tree is known, so events during the scan are not
        // reported.
        for (FileObserver fileObserver : mapFileObservers.values()) {
            fileObserver.startWatching();
        }
    }

    private void stopObserve() {
        AppLogger.log("stopObserve");
        isObserving = false;
        if (mapFileObservers != null) {
            for (FileObserver fileObserver : mapFileObservers.values()) {
                fileObserver.stopWatching();
            }
            mapFileObservers.clear();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Instance wrapper so the service can pass itself as the Context.
     */
    public void notifyNewPath(String path) {
        notifyNewFile(this, path);
    }

    /**
     * Posts a notification that opens HomeActivity with the file path, after a chain of checks
     * that each end silently.
     */
    public static void notifyNewFile(Context context, String path) {
        // User preference "notify_new_file", true when unset.
        boolean isNotify = CommonUtils.AppUtils.get(context, "notify_new_file", Boolean.valueOf(true));
        if (!isNotify) return;
        File file = new File(path);
        if (!file.isFile()) return;
        if (!FileUtils.checkValidFileToManage(file)) return;
        // Files whose parent directory holds a .nomedia file are skipped, matching the directories
        // that startObserve leaves unwatched.
        if (FileUtils.containNomediaFile(file.getParent())) return;
        // Empty files are skipped; a CREATE event often arrives before any data is written, and
        // the later CLOSE_WRITE passes this check.
        if (file.length() <= 0) return;
        AppLogger.log("JaneDoe new File : " + path);
        // The path hash is both the PendingIntent request code and the notification id, so a
        // second event for the same path replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        int idf = path.hashCode();
        Intent resultIntent = new Intent(context, HomeActivity.class);
        resultIntent.setAction("ACTION_NOTIFICATION");
        resultIntent.putExtra("KEY_PATH_FILE", path);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a service.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, idf,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_app);
        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);
        builder.setContentTitle(file.getName());
        builder.setContentText(Utils.getSizeFilePath(path) + " - " + file.getPath());
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        if (Utils.isImageFile(path)) {
            try {
                // The image is decoded with a sampled size near 1024x512 rather than at full size;
                // if decoding throws, the notification is posted without a picture.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromResource(file, 1024, 512);

                Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle().bigPicture(bitmap);
                builder.setStyle(bigPicture);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        Notification notification = builder.build();
        NotificationManager systemService = (NotificationManager)
                context.getSystemService(NOTIFICATION_SERVICE);
        // Posting errors are logged and not rethrown, so a failed notification does not crash the
        // service.
        if (systemService != null) {
            try {
                systemService.notify(idf, notification);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }
}
