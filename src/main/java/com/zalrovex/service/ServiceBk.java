/*
 * Keeps the local app database in step with package installs and removals while running in the
 * foreground. onCreate posts a notification, registers PkgChangeReceiver and builds a
 * CloudScanClient; onDestroy unregisters the receiver. Package intents enter through
 * startRealTimeScanTask, which runs realTimeScan on a new thread. Each install is scanned in the
 * cloud, and the stored result is broadcast to this app. Full uninstalls are reported to the cloud
 * and their records deleted.
 */
package com.zalrovex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalrovex.cloudscan.CloudScanClient;
import com.zalrovex.cloudscan.PkgUtils;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.DataUtils;
import com.zalrovex.data.PkgInfo;
import com.zalrovex.database.DBManager;

import java.util.ArrayList;
import java.util.List;

public class ServiceBk extends Service {
    public Context context;
    /**
     * pkgInfo and the three lists below are scratch state reused by every realTimeScan call; the
     * method's lock keeps concurrent scans from sharing them mid-run.
     */
    public PkgInfo pkgInfo;
    public PkgChangeReceiver pkgChangeReceiver;
    public List<PkgInfo> pkgInfos = new ArrayList<PkgInfo>();
    public List<AppInfo> appInfos = new ArrayList<AppInfo>();
    public List<PkgInfo> pendingUninstalls = new ArrayList<PkgInfo>();

    public CloudScanClient cloudScanClient;

    /**
     * Carries no methods, so a bound client gets only a handle, not access to this service.
     */
    public class LocalBinder extends Binder {
    }

    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        // Cached so realTimeScan, running on worker threads, has a Context for package lookups and
        // the database.
        context = this;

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

        pkgChangeReceiver = new PkgChangeReceiver();
        pkgChangeReceiver.register(this);

        cloudScanClient = new CloudScanClient.Builder(this)
                .setRegion(DataUtils.getRegionValue(this,0))
                .setConnectionTimeout(DataUtils.getIntValue(this, "client_connection_timeout",3000))
                .setSocketTimeout(DataUtils.getIntValue(this, "client_socket_timeout",5000))
                .setRealTimeScanEnabled(DataUtils.getBooleanValue(this, "client_real_time_scan_enabled", false))
                .build();

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start intents are not processed here; scans reach the service only through
        // startRealTimeScanTask.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null only if onCreate stopped before registering it.
        if(pkgChangeReceiver != null) {
            pkgChangeReceiver.unregister(this);
        }
    }

    /**
     * Synchronized because every call clears and refills the shared fields; concurrent scan
     * threads therefore run one at a time.
     */
    public synchronized void realTimeScan(Intent intent) {
        pkgInfo = null;

        if (intent != null) {
            String action = intent.getAction();
            pkgInfos.clear();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                try {
                    // Package broadcasts carry a package: URI, whose scheme-specific part is the
                    // package name.
                    String newPkg = intent.getData().getEncodedSchemeSpecificPart();
                    PackageInfo packageInfo = PkgUtils.getPackageInfo(context, newPkg);

                    if (packageInfo != null) {
                        pkgInfo = cloudScanClient.populatePkgInfo(packageInfo.packageName, packageInfo.applicationInfo.publicSourceDir, false);
                        if (pkgInfo != null) {
                            pkgInfos.add(pkgInfo);
                            // The list holds just the one new package, so at most one result is
                            // expected back.
                            appInfos = cloudScanClient.cloudScan(pkgInfos, false);

                            if (appInfos != null && appInfos.size() > 0) {
                                DBManager.getInstance(context).getDataSource().batchUpdateCloudScanResult(appInfos);
                            }

                            // A null result ends the call with nothing stored and no broadcast; an
                            // empty list is stored nowhere but also broadcasts nothing.
                            if (appInfos == null) return;

                            if (appInfos.size() > 0) {
                                // setPackage limits delivery to this app's own receivers; only the
                                // first result is sent, matching the single package scanned.
                                Intent i = new Intent("com.zalrovex.cloudscan.REAL_TIME_SCAN");
                                i.setPackage(getPackageName());
                                AppInfo realTimeScanResult = appInfos.get(0);
                                i.putExtra("RealScanResult", realTimeScanResult);
                                i.putExtra("AppId", getPackageName());
                                sendBroadcast(i);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("TL", "Service Error", e);
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                try {
                    String oldPkg = intent.getData().getEncodedSchemeSpecificPart();
                    DBManager.getInstance(context).getDataSource().deleteAppInfoByPackageName(oldPkg);
                } catch (Exception e) {
                    Log.e("TL", "Service Error");
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                try {
                    String oldPkg = intent.getData().getEncodedSchemeSpecificPart();
                    // The record is read before it is deleted below, because the uninstall report
                    // needs its stored data.
                    PkgInfo removed = DBManager.getInstance(context).getDataSource().getPkgInfoByPkgName(oldPkg);
                    pendingUninstalls.clear();
                    pendingUninstalls.add(removed);

                    // If reporting throws, the delete below is skipped and the record stays in the
                    // database.
                    cloudScanClient.uninstall(pendingUninstalls);
                    DBManager.getInstance(context).getDataSource().deleteAppInfoByPackageName(oldPkg);
                } catch (Exception e) {
                    Log.e("TL", "Service Error");
                }
            }
        }
    }

    /**
     * Each call starts its own thread; queued threads wait on realTimeScan's lock, and the order
     * in which they acquire it is not guaranteed to match arrival order.
     */
    public void startRealTimeScanTask(final Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                realTimeScan(intent);
            }
        }).start();
    }
}
