/*
 * Runs a quick cloud scan of the installed non-system apps on one worker thread and reports each
 * stage to a CloudScanListener on the main thread. runQuickScan clears the cancel flag and queues
 * quickScan, which collects a PkgInfo per eligible package, sends them to the cloud, saves the
 * results to the database and then posts onScanStarted, onScanReady, one onScanProgress per result
 * and onScanFinished, in that order. cancelScan only sets a flag, which quickScan polls between
 * steps. A poll that sees the flag throws ScanCanceledException, which becomes onScanCanceled.
 * AppResultInfo reads the context field through sInstance.
 */
package com.pririvo.mvp.ui.hiboard.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.zalrovex.cloudscan.CloudScanClient;
import com.zalrovex.cloudscan.CloudScanListener;
import com.zalrovex.cloudscan.ScanCanceledException;
import com.zalrovex.cloudscan.ScanNotReadyException;
import com.zalrovex.data.AppInfo;
import com.zalrovex.data.DataUtils;
import com.zalrovex.data.Error;
import com.zalrovex.data.PkgInfo;
import com.zalrovex.database.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the antivirus screen's quick scan: the installed (non-system) apps go through
 * CloudScanClient on a worker thread, and the listener hears of it on the main thread.
 */
public class CloudScanManager {
    /**
     * Only getInstance assigns this, so an object built with the public constructor is not stored
     * here.
     */
    public static CloudScanManager sInstance;
    public final Context context;
    public final CloudScanClient cloudScanClient;
    /**
     * A single thread, so queued scans run one after another and never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancelScan writes it on the caller's thread while the worker thread reads
     * it.
     */
    public volatile boolean canceled;

    public static synchronized CloudScanManager getInstance(Context context) {
        if (sInstance == null) {
            // Holds the application context, so the singleton keeps no activity alive.
            sInstance = new CloudScanManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public CloudScanManager(Context context) {
        this.context = context;
        // Built once from stored settings. The fallbacks are region 0, timeouts of 3000 and 5000,
        // and real-time scanning off.
        cloudScanClient = new CloudScanClient.Builder(context)
                .setRegion(DataUtils.getRegionValue(context, 0))
                .setConnectionTimeout(DataUtils.getIntValue(context, "client_connection_timeout", 3000))
                .setSocketTimeout(DataUtils.getIntValue(context, "client_socket_timeout", 5000))
                .setRealTimeScanEnabled(DataUtils.getBooleanValue(context, "client_real_time_scan_enabled", false))
                .build();
    }

    public void runQuickScan(final CloudScanListener listener) {
        // The flag is cleared when runQuickScan is called, not when its task starts. This also
        // clears a cancel still pending for a scan that is already running.
        canceled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                quickScan(listener);
            }
        });
    }

    /**
     * The running scan stops at its next step and reports onScanCanceled.
     */
    public void cancelScan() {
        canceled = true;
    }

    /**
     * Drops the callbacks posted to the listener that have not run yet.
     */
    public void cancelPreparedRunnables() {
        // Removes every pending post of this handler, including onScanFinished or onScanCanceled
        // if they have not run yet.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Turning the flag into an exception lets a cancel unwind from inside any loop straight to the
     * catch in quickScan.
     */
    private void checkCanceled() {
        if (canceled) {
            throw new ScanCanceledException();
        }
    }

    private void quickScan(final CloudScanListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanStarted();
            }
        });
        try {
            final List<PkgInfo> pkgInfos = new ArrayList<>();
            for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
                checkCanceled();
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // Skips entries without an ApplicationInfo and any app flagged FLAG_SYSTEM.
                if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
                // A null result leaves the package out, so the count given to onScanReady can be
                // lower than the number of user apps.
                PkgInfo pkgInfo = cloudScanClient.populatePkgInfo(packageInfo.packageName, applicationInfo.publicSourceDir, false);
                if (pkgInfo != null) {
                    pkgInfos.add(pkgInfo);
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanReady(pkgInfos.size(), pkgInfos);
                }
            });

            // Blocks this worker thread. A cancel made during the call is only noticed after it
            // returns, and then nothing is saved.
            final List<AppInfo> appInfos = cloudScanClient.cloudScan(pkgInfos, false);
            checkCanceled();
            // A null result is reported as SERVER_NOT_AVAILABLE. An empty list carries on: nothing
            // is reported as progress and onScanFinished gets the empty list.
            if (appInfos == null) {
                postError(listener, Error.SERVER_NOT_AVAILABLE);
                return;
            }
            // Saved before the progress loop, so a cancel during the loop still leaves these
            // results stored.
            DBManager.getInstance(context).getDataSource().batchUpdateCloudScanResult(appInfos);
            for (int i = 0; i < appInfos.size(); i++) {
                checkCanceled();
                // 1-based: with 3 results the listener sees 1/3, 2/3 and 3/3. All of them are
                // posted at once, so they run back to back.
                final int current = i + 1;
                final AppInfo appInfo = appInfos.get(i);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanProgress(current, appInfos.size(), appInfo);
                    }
                });
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanFinished(appInfos);
                }
            });
        } catch (ScanCanceledException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanCanceled();
                }
            });
        } catch (ScanNotReadyException e) {
            // Only this exception and a cancel are caught here. Any other exception thrown in the
            // block ends the task without a callback.
            postError(listener, Error.INVALID_KEY);
        }
    }

    private void postError(final CloudScanListener listener, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScanError(errorCode);
            }
        });
    }
}
