/*
 * Watches a folder tree and posts a notification for each new file that passes its name filters,
 * while the user setting allows it. startWatching walks the tree from mPath and starts one
 * SingleFileObserver per directory, and one per file that FileUtils accepts. Each of these sends
 * events to onEvent with the full path. onEvent keeps the posted ids newest-first, trims them to
 * three and records the path for each id, so refreshNotification can redraw the notifications
 * still stored. The startWatching override never starts the base observer for mPath; the per-path
 * observers take its place.
 */
package com.valrinor.filemanager.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.NotificationCenter;
import com.valrinor.filemanager.utils.SettingHelper;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class PathObserver extends FileObserver {

  public final String TAG = PathObserver.class.getSimpleName();
  /**
   * CREATE and DELETE are watched, but onEvent acts only on CREATE.
   */
  public static final int mask = (FileObserver.CREATE | FileObserver.DELETE);
  public String mPath;
  public Context mContext;

  public List<Integer> mStoreNotificationIds = new ArrayList<>();

  //Luu thong tin id notification va duong dan
  public Map<String, Integer> mMapNotificationIds = new HashMap<>();

  public List<SingleFileObserver> mObservers;
  /**
   * Counter for notification ids: the first notification gets 1, the next 2, and so on for this
   * observer's lifetime.
   */
  public int notification_id = 0;

  public PathObserver(String path, Context context) {
    super(path, mask);
    mPath = path;
    mContext = context;
  }

  /**
   * Receives full paths from SingleFileObserver and ignores every event other than CREATE,
   * including DELETE.
   */
  @Override public void onEvent(int event, String path) {
    switch (event) {
      case FileObserver.CREATE:
        File file = new File(path);
        // The substring tests on the name reject more than temporary files: catalog.pdf contains
        // log and template.docx contains temp, so neither is notified.
        boolean isValidPath =
            file.exists() && !file.isHidden() && file.canRead() && file.isFile() &&
                !path.endsWith(".tmp") &&
                !path.endsWith(".dat") &&
                !file.getName().contains("cache") &&
                !file.getName().contains("tmp") &&
                !file.getName().contains("temp") &&
                !file.getName().contains("log");

        // As in ObserverService, nothing is notified while the "notify new files" setting is off.
        if (isValidPath && SettingHelper.showNotifyFile(mContext)) {
          notification_id++;

          mStoreNotificationIds.add(0, notification_id);

          //Add to map
          mMapNotificationIds.put(path, notification_id);

          int MAX_NOTIFICATION = 4;
          if (mStoreNotificationIds.size() >= MAX_NOTIFICATION) {
            // Walks from the end down to index 3, removing and cancelling each id, so at most
            // three stay stored. With [5, 4, 3, 2] it cancels 2 and leaves [5, 4, 3]. Here
            // remove(i) takes an index, not a value.
            for (int i = mStoreNotificationIds.size() - 1; i >= MAX_NOTIFICATION - 1; i--) {
              Utils.cancelNotification(mContext, mStoreNotificationIds.remove(i));
            }
          }
          // The new id sits at index 0, so it survives the trim and is posted afterwards.
          customNotification(file.getAbsolutePath(), notification_id);
        }

        break;

      default:
        break;
    }
  }

  /**
   * Re-posts the notification of every recorded path that contains newPath as a substring,
   * skipping ids already trimmed. A newPath of /sdcard/Download also matches
   * /sdcard/Downloads/b.pdf.
   */
  public void refreshNotification(String newPath) {
    Set<String> keySets = mMapNotificationIds.keySet();

    for (Object key : keySets) {
      String filePath = key.toString();
      if (filePath.contains(newPath)) {
        int notification_id = mMapNotificationIds.get(filePath);
        // contains boxes the int and compares by value. Ids trimmed earlier stay in the map but
        // are no longer in this list.
        if (mStoreNotificationIds.contains(notification_id)) {
          customNotification(filePath, notification_id);
        }
      }
    }
  }

  private void customNotification(String filePath, int notification_id) {
    // Without a context no notification can be built, so none is posted.
    if (mContext == null) {
      return;
    }
    RemoteViews expandedView =
        new RemoteViews(mContext.getPackageName(), R.layout.layout_notification);
    Intent clickIntent = new Intent(mContext, HomeActivity.class);
    clickIntent.setAction("ACTION_NOTIFICATION");
    clickIntent.putExtra("KEY_PATH_FILE", filePath);
    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // This action replaces ACTION_NOTIFICATION. A per-path action keeps the PendingIntents of
    // different files apart, since all of them use request code 0.
    clickIntent.setAction(filePath);
    PendingIntent clickPI =
        PendingIntent.getActivity(mContext, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);
    NotificationCompat.Builder builder = NotificationCenter.builder(mContext);
    builder.setSmallIcon(R.mipmap.ic_app);
    builder.setAutoCancel(true);
    builder.setContentIntent(clickPI);
    builder.setContent(expandedView);
    File file = new File(filePath);
    Uri uri = Utils.getUriFromFile(file.getPath(), mContext);
    // Image files show their own content through a Uri; other files show the icon Utils picks for
    // the path.
    if (Utils.isImageFile(filePath)) {
      expandedView.setImageViewUri(R.id.iv_thumbnail_notification, uri);
    } else {
      expandedView.setImageViewResource(R.id.iv_thumbnail_notification,
          Utils.getIconCloudFileType(filePath));
    }
    expandedView.setTextViewText(R.id.tv_name_notification, file.getName());
    expandedView.setTextViewText(R.id.tv_date_create_notification,
        Utils.getTimeCreateFile(filePath, Utils.getDateTimeFormatSystem(mContext)));
    expandedView.setTextViewText(R.id.tv_size_notification, Utils.getSizeFilePath(filePath));
    Notification notification = builder.build();
    NotificationManager notificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(notification_id, notification);
  }

  /**
   * An inner class, so it can pass events to the enclosing PathObserver's onEvent; each instance
   * watches one path.
   */
  public class SingleFileObserver extends FileObserver {
    public String mPath;

    public SingleFileObserver(String path, int mask) {
      super(path, mask);
      mPath = path;
    }

    @Override public void onEvent(int event, String path) {
      // Joins the watched path and the relative name: /sdcard/DCIM and a.jpg give
      // /sdcard/DCIM/a.jpg.
      String newPath = mPath + "/" + path;
      PathObserver.this.onEvent(event, newPath);
    }
  }

  @Override public void startWatching() {
    //release observers from a previous start
    stopWatching();
    mObservers = new ArrayList<SingleFileObserver>();
    // Walks the tree depth-first with an explicit stack instead of recursion, and every popped
    // path gets an observer.
    Stack<String> stack = new Stack<String>();
    stack.push(mPath);

    while (!stack.isEmpty()) {
      String path = stack.pop();
      mObservers.add(new SingleFileObserver(path, mask));
      File dir = new File(path);
      File[] files = dir.listFiles();
      // listFiles returns null for a file or an unreadable folder, so a pushed file gets an
      // observer but is not descended into.
      if (files == null) continue;
      for (File file : files) {
        if (file.isDirectory() || FileUtils.checkValidFileToManage(file)) {
          stack.push(file.getPath());
        }
      }
    }

    // All observers are created before any of them starts watching.
    for (SingleFileObserver sfo : mObservers) {
      sfo.startWatching();
    }
  }

  @Override public void stopWatching() {
    // Returns early when nothing is being watched, so a second call in a row does nothing.
    if (mObservers == null || mObservers.isEmpty()) {
      return;
    }
    AppLogger.log("stopWatching");
    for (SingleFileObserver sfo : mObservers) {
      sfo.stopWatching();
    }
    mObservers.clear();
    // Setting the list to null makes the early return apply until startWatching builds a new list.
    mObservers = null;
  }
}
