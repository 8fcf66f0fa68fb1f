/*
 * Builds and launches a market intent that opens an app's details page, with a referrer carrying
 * utm_source and utm_campaign. The source comes from a pluggable IDownloadInfo held by a lazily
 * created singleton. Until setDownloadInfo is called, the default provider returns null, which
 * becomes an empty source.
 */
package com.common.lib.gpmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadAppManager{

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile DownloadAppManager mInstance;
    public IDownloadInfo downloadInfo;

    public DownloadAppManager() {
        downloadInfo = () -> null;
    }

    public static DownloadAppManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadAppManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadAppManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 启动GP市场
     * @param context
     * @param packageName 应用包名
     */
    public void downloadApp(Context context, String packageName, String campaign) {
        Intent intent = null;
        if (campaign == null) {
            intent = downloadAppIntent(packageName, "");
        } else {
            intent = downloadAppIntent(packageName, campaign );
        }

        context.startActivity(intent);
    }

    /**
     * 生成跳转GP市场的intent
     * @param packageName
     * @return
     */
    public Intent downloadAppIntent(String packageName, String campaign) {

        String source = downloadInfo.getSource();
        if (source == null) {
            source = "";
        }

        if (campaign == null) {
            campaign = "";
        }

        // The referrer is a single query value, so its inner = and & are percent-encoded as %3D
        // and %26. For package a.b, source s and campaign c the URI reads
        // details?id=a.b&referrer=utm_source%3Ds%26utm_campaign%3Dc.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + packageName + "&referrer=utm_source%3D" + source + "%26utm_campaign%3D" + campaign))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public void setDownloadInfo(IDownloadInfo downloadInfo) {
        if(downloadInfo == null) {
            throw new IllegalArgumentException("The params of downloadInfo must be not null.");
        }
        this.downloadInfo = downloadInfo;
    }
}
