package com.valrinor.filemanager.observer;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import debug.log.AppLogger;

/**
 * Watches one directory (FileObserver does not follow subdirectories) and turns its events into
 * start-service intents, so all observer bookkeeping stays inside ObserverService.
 */
public class MyFileObserver extends FileObserver {

    public Context context;
    public String currentPath;

    public MyFileObserver(Context context, String currentPath) {
        super(currentPath);
        this.currentPath = currentPath;
        this.context = context;
    }

    @Override
    public void onEvent(int event, String path) {
        Intent intent = new Intent(context.getApplicationContext(), ObserverService.class);
        // Flag bits outside ALL_EVENTS (such as the directory bit) are masked off, so events are
        // matched by their type alone.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.CLOSE_WRITE:
                //Writable file or directory was closed	IN_CLOSE_WRITE
                AppLogger.log("Observe Event : " + event + "\nPath : " + path);
                intent.setAction(ObserverService.ACTION_ADD_PATH);
                // The event path is relative to the watched directory, so it is joined to
                // currentPath, e.g. "/sdcard/Download" + "/" + "a.pdf".
                intent.putExtra(ObserverService.PATH, currentPath + "/" + path);
                context.startService(intent);
                break;
            case FileObserver.CREATE:
                //File or directory was created in watched directory	IN_CREATE
                AppLogger.log("Observe Event : " + event + "\nPath : " + path);
                intent.setAction(ObserverService.ACTION_ADD_PATH);
                intent.putExtra(ObserverService.PATH, currentPath + "/" + path);
                context.startService(intent);
                break;
            case FileObserver.DELETE_SELF:
                //The watching file or directory itself was deleted	IN_DELETE_SELF
                AppLogger.log("Observe Event : " + event + "\nPath : " + path);
                intent.setAction(ObserverService.ACTION_REMOVE_PATH);
                // This event concerns the watched directory itself, so currentPath is sent to drop
                // its observer.
                intent.putExtra(ObserverService.PATH, currentPath);
                context.startService(intent);
                break;
            // Moves are only logged; a moved-in directory gets no observer here.
            case FileObserver.MOVED_FROM:
                //File or directory was moved out of watched directory	IN_MOVED_FROM
                AppLogger.log("Observe Event : " + event + "\nPath : " + path);
                break;
            case FileObserver.MOVED_TO:
                //File or directory was moved into watched directory	IN_MOVED_TO
                AppLogger.log("Observe Event : " + event + "\nPath : " + path);
                break;
        }
    }
}
