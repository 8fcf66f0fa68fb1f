package com.zalrovex.cloudscan;

import com.zalrovex.data.AppInfo;
import com.zalrovex.data.PkgInfo;

import java.util.List;

/**
 * Callbacks of one scan, in this order: started, ready (the packages to scan are known), progress
 * per app, then finished, or cancelled, interrupted or error (a code of com.zalrovex.data.Error).
 */
public abstract class CloudScanListener {
    public abstract void onScanStarted();

    public abstract void onScanReady(int total, List<PkgInfo> pkgInfos);

    public abstract void onScanProgress(int current, int total, AppInfo appInfo);

    public abstract void onScanFinished(List<AppInfo> appInfos);

    public abstract void onScanCanceled();

    public abstract void onScanInterrupt();

    public abstract void onScanError(int errorCode);
}
