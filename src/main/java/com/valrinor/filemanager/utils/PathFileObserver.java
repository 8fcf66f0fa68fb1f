/*
 * Watches one directory for changes, passes creations and deletions to an optional listener, and
 * broadcasts ACTION_UPDATE_FILE so other screens can refresh. As with any FileObserver, no events
 * arrive until the caller starts watching.
 */
package com.valrinor.filemanager.utils;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import java.io.File;

public class PathFileObserver extends FileObserver {
    public static final String TAG = "sampleuser";

    /**
     * MODIFY, DELETE_SELF and MOVE_SELF are watched but reach neither the listener nor a
     * broadcast.
     */
    public static final int mask = MODIFY | MOVED_FROM | MOVED_TO | CREATE | DELETE | DELETE_SELF | MOVE_SELF;
    public String rootPath;
    public Context mContext;
    public FileObserverChangeListener mObserverChangeListener;

    public PathFileObserver(String root, Context context) {
        super(root, mask);
        // Appends a separator when it is missing, so "/sdcard/Download" is stored as
        // "/sdcard/Download/"; a null root stays null.
        if (root != null && !root.endsWith(File.separator)) {
            rootPath = root + File.separator;
            this.mContext = context;
        } else {
            rootPath = root;
            this.mContext = context;
        }
    }

    public PathFileObserver(Context context, String rootPath, FileObserverChangeListener changeListener) {
        super(rootPath, mask);
        // Unlike the other constructor, this one calls endsWith without a null check, so rootPath
        // must not be null.
        if (!rootPath.endsWith(File.separator)) {
            this.rootPath = rootPath + File.separator;
        } else {
            this.rootPath = rootPath;
        }
        this.mContext = context;
        this.mObserverChangeListener = changeListener;
    }

    @Override
    public void onEvent(int event, String path) {
        // Strips extra flag bits the system may add, such as the directory marker, so the plain
        // comparisons below still match events on folders.
        event &= ALL_EVENTS;
        if (mObserverChangeListener != null) {
            // files changed with special events
            if (event == CREATE || event == DELETE) {
                mObserverChangeListener.onFileChange(event, path);
            }
        }

        switch (event) {
            case MOVED_FROM:
                mContext.sendBroadcast(new Intent("com.valrinor.filemanager.ACTION_UPDATE_FILE"));
                break;
            case MOVED_TO:
                mContext.sendBroadcast(new Intent("com.valrinor.filemanager.ACTION_UPDATE_FILE"));
                break;
            case CREATE:
                mContext.sendBroadcast(new Intent("com.valrinor.filemanager.ACTION_UPDATE_FILE"));
                break;
            case DELETE:
                mContext.sendBroadcast(new Intent("com.valrinor.filemanager.ACTION_UPDATE_FILE"));
                break;
            default:
                break;
        }
    }

    public interface FileObserverChangeListener {
        void onFileChange(int event, String file);
    }
}
