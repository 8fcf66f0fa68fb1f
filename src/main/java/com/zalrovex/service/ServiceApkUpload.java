/*
 * Runs in the foreground and uploads pending app records from the local database through a
 * CloudScanClient. onCreate posts a minimal notification, then builds the client from stored
 * settings. Each queued intent is handled on the IntentService worker thread, and only while Wi-Fi
 * is connected.
 */
package com.zalrovex.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalrovex.Utility;
import com.zalrovex.cloudscan.CloudScanClient;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.DataUtils;
import com.zalrovex.database.DBManager;

import java.util.List;

public class ServiceApkUpload extends IntentService {
    public CloudScanClient cloudScanClient;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();

        // Before API 26 notification channels do not exist, so the empty id is passed and no
        // channel is created.
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = "my_service";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "My Background Service", NotificationManager.IMPORTANCE_NONE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(101, notification);

        // Stored settings override these defaults: 3000 ms to connect, 5000 ms socket timeout, and
        // real-time scan off.
        cloudScanClient = new CloudScanClient.Builder(this)
                .setRegion(DataUtils.getRegionValue(this,0))
                .setConnectionTimeout(DataUtils.getIntValue(this, "client_connection_timeout",3000))
                .setSocketTimeout(DataUtils.getIntValue(this, "client_socket_timeout",5000))
                .setRealTimeScanEnabled(DataUtils.getBooleanValue(this, "client_real_time_scan_enabled", false))
                .build();
    }

    public ServiceApkUpload() {
        super("ServiceApkUpload");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Database or upload failures are printed and swallowed, so one bad intent does not stop
        // the worker from handling later ones.
        try {
            // Only the Wi-Fi check gates the upload; when it fails, this intent is dropped and
            // pending records wait for a later start.
            if(!Utility.isWifiConntected(this)) {
                Log.w("TL", "Upload cancel due to WIFI is disconnected or not charging.");
                return;
            }

            List<AppInfo> upload = DBManager.getInstance(this).getDataSource().getUploadAppInfos();
            // An empty pending list skips the network call.
            if(upload.size() > 0) {
                cloudScanClient.uploadApk(upload);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
