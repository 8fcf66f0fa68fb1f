/*
 * FileObserver for one directory that passes each event with a non-null name to a listener,
 * together with the directory path joined to that name. FileObserversCenter creates one per
 * watched folder and implements the listener.
 */
package com.valrinor.filemanager.notification;

import android.os.FileObserver;

import debug.log.AppLogger;

public class PathFileObservers extends FileObserver {
  public final String mPath;
  public final FileObserversChangeListener mFileObserversChangeListener;

  public PathFileObservers(String path, int mask,
      FileObserversChangeListener fileObserversChangeListener) {
    super(path, mask);
    mPath = path;
    mFileObserversChangeListener = fileObserversChangeListener;
  }

  @Override public void onEvent(int event, String path) {
    // FileObserver can deliver a null path, and such events are dropped.
    if (path == null) {
      return;
    }
    AppLogger.log("path: " + path);
    if (mFileObserversChangeListener != null) {
      // Builds the full path by plain concatenation: /sdcard/Download and a.pdf give
      // /sdcard/Download/a.pdf.
      mFileObserversChangeListener.onChange(event, mPath + "/" + path);
    }
  }

  public interface FileObserversChangeListener {
    void onChange(int event, String file);
  }
}
