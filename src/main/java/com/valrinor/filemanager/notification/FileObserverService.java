package com.valrinor.filemanager.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

/**
 * Watches external storage through a PathObserver, which posts a notification for each new file.
 * A start with the extra "REFRESH_NOTIFICATIONS" (a path) reposts the notifications of the files
 * under it.
 */
public class FileObserverService extends Service {
    private PathObserver mPathObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        mPathObserver = new PathObserver(Environment.getExternalStorageDirectory().getAbsolutePath(), this);
        mPathObserver.startWatching();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String refreshPath = intent == null ? null : intent.getStringExtra("REFRESH_NOTIFICATIONS");
        if (refreshPath != null) {
            mPathObserver.refreshNotification(refreshPath);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mPathObserver.stopWatching();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
