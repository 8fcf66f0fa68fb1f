/*
 * Watches the direct readable, non-hidden subfolders of one root folder and posts a notification
 * for each visible new file created in them. startWatchingRootFolder must run first. It stores the
 * context, replaces any earlier observers with one PathFileObservers per subfolder and starts
 * them. Each observer reports back through onChange with a full path. CREATE posts a notification
 * and records its id newest-first so older ones can be cancelled, and DELETE cancels the
 * notification recorded for that path. A shared instance is reached through getInstance.
 */
package com.valrinor.filemanager.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.util.Log;
import android.widget.RemoteViews;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.FileNameUtils;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileObserversCenter implements
    PathFileObservers.FileObserversChangeListener {

  /**
   * Created lazily by getInstance. The constructor is public as well, so other instances can exist
   * beside this one.
   */
  public static FileObserversCenter fileObserversCenter;
  /**
   * Only creation and deletion inside a watched folder are reported; other events, such as
   * modification, never reach onChange.
   */
  public static final int mask = (FileObserver.CREATE | FileObserver.DELETE);

  public Context mContext;
  public String mPathRoot;
  public Map<String, PathFileObservers> mMapObservers;
  /**
   * Notification ids of posted files, newest at index 0. Entries are added and cancelled but never
   * removed from this list.
   */
  public List<Integer> mStoreNotificationIds = new ArrayList<>();

  //Luu thong tin id notification va duong dan
  public Map<String, Integer> mMapNotificationIds;

  public static FileObserversCenter getInstance() {
    if (fileObserversCenter == null) {
      fileObserversCenter = new FileObserversCenter();
    }
    return fileObserversCenter;
  }

  public FileObserversCenter() {
    mMapObservers = new HashMap<>();
    mMapNotificationIds = new HashMap<>();
  }

  /**
   * Receives the full path built by PathFileObservers. Every exception is logged and swallowed, so
   * it does not propagate out of the observer callback.
   */
  @Override public void onChange(int event, String path) {
    try {
      switch (event) {
        case FileObserver.CREATE:
          AppLogger.log("FileObserver.CREATE_FOLDER:\n" + path);
          File file = new File(path);
          // Only existing, readable, visible regular files count, so directories and names ending
          // in .tmp get no notification.
          boolean isValidPath =
              file.exists() && !file.isHidden() && file.canRead()
                  && file.isFile()
                  && !path.endsWith(".tmp");
          if (isValidPath) {
            AppLogger.log("[CREATE_FOLDER] - File Absolute Path:\n" + file.getAbsolutePath());
            // The current time in milliseconds, cut to its low 32 bits, becomes the id. Two
            // creations in the same millisecond get the same id, so the second notification
            // replaces the first.
            int notification_id = (int) System.currentTimeMillis();
            customNotification(file.getAbsolutePath(), notification_id);
            mStoreNotificationIds.add(0, notification_id);
            //Add to map
            mMapNotificationIds.put(path, notification_id);

            int MAX_NOTIFICATION = 4;
            // Once four or more ids are stored, each id from index 3 onward is cancelled, which
            // keeps the three newest visible. With ids [e, d, c, b, a] the loop cancels b and a.
            // Because no id is removed, old ids are cancelled again on each later creation.
            if (mStoreNotificationIds.size() >= MAX_NOTIFICATION) {
              for (int i = MAX_NOTIFICATION - 1; i < mStoreNotificationIds.size(); i++) {
                Utils.cancelNotification(mContext, mStoreNotificationIds.get(i));
              }
            }
          }
          break;
        case FileObserver.DELETE:
          // The key must be the exact string stored on CREATE, which is the folder path joined to
          // the file name.
          if (mMapNotificationIds.containsKey(path)) {
            Utils.cancelNotification(mContext, mMapNotificationIds.get(path));
            mMapNotificationIds.remove(path);
          }
          if (mMapObservers.containsKey(path)) {
            mMapObservers.get(path).stopWatching();
            mMapObservers.remove(path);
          }
          break;
      }
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * The context and root are stored before they are checked. A call with a null context or an
   * empty root therefore still overwrites the previous values, returns, and leaves any earlier
   * observers running.
   */
  public void startWatchingRootFolder(Context context, String pathRoot) {
    mContext = context;
    mPathRoot = pathRoot;
    AppLogger.log("pathRoot: " + pathRoot);
    if (mContext == null || mPathRoot == null || mPathRoot.isEmpty()) {
      return;
    }

    // Stops and forgets the observers of an earlier root, so only the new root's subfolders are
    // watched.
    if (mMapObservers != null) {
      stopWatching();
    }
    // Only readable, non-hidden directories pass, and only the root's direct children are listed.
    // Files lying directly in the root, and folders nested deeper, get no observer.
    FilenameFilter filter = new FilenameFilter() {
      @Override public boolean accept(File dir, String name) {
        File file = new File(dir, name);
        return file.isDirectory() && !file.isHidden() && file.canRead();
      }
    };
    File fileRoot = new File(pathRoot);
    File[] files = fileRoot.listFiles(filter);
    // listFiles returns null when the root is not a directory or cannot be read, and then no
    // observer is started.
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      mMapObservers.put(files[i].getAbsolutePath(),
          new PathFileObservers(files[i].getAbsolutePath(), mask, this));
      String message = "Add: " + files[i].getAbsolutePath();
      if (AppLogger.isDebug) {
        // prefix the message with the caller's class, line and method
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String className = caller.getClassName();
        // Reduces the class name to the outer simple name: com.example.Foo$1 becomes Foo$1 and
        // then Foo.
        String simpleName = className.substring(className.lastIndexOf(".") + 1);
        if (simpleName.contains("$")) {
          simpleName = simpleName.substring(0, simpleName.lastIndexOf("$"));
        }
        Log.i("DebugLog", "at (" + simpleName + ".java:" + caller.getLineNumber() + ") ["
            + caller.getMethodName() + "]" + message);
      }
    }
    startWatching();
  }

  public void startWatching() {
    AppLogger.log("startWatching: " + mMapObservers.size());
    if (mMapObservers.size() > 0) {
      for (PathFileObservers fileObservers : mMapObservers.values()) {
        fileObservers.startWatching();
      }
    }
  }

  /**
   * Clears the map after stopping. A later startWatching call has nothing to start until
   * startWatchingRootFolder fills the map again.
   */
  public void stopWatching() {
    AppLogger.log("stopWatching: " + mMapObservers.size());
    if (mMapObservers.size() > 0) {
      for (PathFileObservers fileObservers : mMapObservers.values()) {
        fileObservers.stopWatching();
      }
    }
    mMapObservers.clear();
  }

  /**
   * Builds a custom-layout notification with the file's thumbnail or type icon, its name, creation
   * time and size. Tapping it opens HomeActivity with the file path.
   */
  private void customNotification(String filePath, int notification_id) {
    RemoteViews expandedView =
        new RemoteViews(mContext.getPackageName(), R.layout.layout_notification);
    Intent clickIntent = new Intent(mContext, HomeActivity.class);
    clickIntent.putExtra("KEY_INTERNAL_FILE", true);
    clickIntent.putExtra("KEY_PATH_FILE", filePath);
    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Using the id as the action makes each PendingIntent distinct even though all share request
    // code 0, so one notification's extras do not replace another's.
    clickIntent.setAction(String.valueOf(notification_id));
    PendingIntent clickPI =
        PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
    Notification.Builder builder = new Notification.Builder(mContext);
    builder.setSmallIcon(R.mipmap.ic_app);
    builder.setAutoCancel(true);
    builder.setContentIntent(clickPI);
    builder.setContent(expandedView);
    File file = new File(filePath);
    Uri uri = Utils.getUriFromFile(file.getAbsolutePath(), mContext);
    // Image files show their own content through a Uri; other files show the icon FileNameUtils
    // picks for the path.
    if (Utils.isImageFile(filePath) || Utils.isImageFile(filePath)) {
      expandedView.setImageViewUri(R.id.iv_thumbnail_notification, uri);
    } else {
      expandedView.setImageViewResource(R.id.iv_thumbnail_notification,
          FileNameUtils.getThumbnailFile(filePath));
    }
    expandedView.setTextViewText(R.id.tv_name_notification, file.getName());
    expandedView.setTextViewText(R.id.tv_date_create_notification,
        Utils.getTimeCreateFile(filePath, "yyyy-MM-dd HH:mm:ss"));
    expandedView.setTextViewText(R.id.tv_size_notification, Utils.getSizeFilePath(filePath));
    Notification notification = builder.build();
    NotificationManager notificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // Posting with an id already in use replaces that notification instead of adding another.
    notificationManager.notify(notification_id, notification);
  }
}
