/*
 * Keeps cloud downloads and uploads moving through queues held by the UDCloudHelper singleton, and
 * opens files on request. onStartCommand adds a job to the helper's queue and asks the helper to
 * start; each result comes back through DownloadResultReceiver or UploadResultReceiver. Those
 * receivers hand the result to the helper and start the next item only while the network is up.
 * receiverConnection restarts both queues when connectivity returns and broadcasts a disconnect
 * notice otherwise, while receiverOpenFile opens a file path sent by broadcast.
 */
package com.valrinor.filemanager.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;


import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.UDCloudHelper;
import com.valrinor.filemanager.controller.models.CloudFileDownload;
import com.valrinor.filemanager.controller.models.CloudFileUpload;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.io.File;

public class UDCloudService extends Service {
    public Context mContext;
    /**
     * Created once in onCreate and passed to every start call on the helper, so results of both
     * kinds always come back to these two instances.
     */
    public DownloadResultReceiver mDownloadResultReceiver;
    public UploadResultReceiver mUploadResultReceiver;


    @Override
    public void onCreate() {
        AppLogger.log("SERVICE UD CLOUD CREATE_FOLDER");
        super.onCreate();
        mContext = this;
        // The helper gets the service context before any receiver or queue call uses it.
        UDCloudHelper.getInstance().setContext(mContext);
        if (mDownloadResultReceiver == null) {
            // new Handler() binds to the main thread's looper here, so result callbacks run on the
            // main thread, as the registered broadcast receivers do.
            mDownloadResultReceiver = new DownloadResultReceiver(new Handler());
        }

        if (mUploadResultReceiver == null) {
            mUploadResultReceiver = new UploadResultReceiver(new Handler());
        }

        // A failure to register is swallowed and leaves the service running without that receiver;
        // both receiver fields are set when the instance is built, so they are not null here.
        try {
            this.registerReceiver(receiverOpenFile,
                    new IntentFilter("com.valrinor.filemanager.RECEIVER_OPEN_FILE"),
                    Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(receiverConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        AppLogger.log("SERVICE UD CLOUD DESTROY");
        try {
            // Wrapped because unregisterReceiver throws if registration failed in onCreate.
            unregisterReceiver(receiverOpenFile);
            unregisterReceiver(receiverConnection);
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log("SERVICE UD CLOUD onStartCommand");
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // The presence key and the payload key differ: a sender must put DOWNLOAD_FILE as a
            // marker and the object under CLOUD_FILE_DOWNLOAD, or else the helper is given null.
            if (bundle.containsKey("DOWNLOAD_FILE")) {
                CloudFileDownload file = (CloudFileDownload) bundle.getSerializable("CLOUD_FILE_DOWNLOAD");
                UDCloudHelper.getInstance().addCloudFileDownloadToQueue(mContext, file);
                UDCloudHelper.getInstance().startDownloadFileCloud(mContext, mDownloadResultReceiver);
            }

            // This is not an else branch, so one intent can queue both a download and an upload;
            // the same split between marker and payload key applies.
            if (bundle.containsKey("UPLOAD_FILE")) {
                CloudFileUpload file = (CloudFileUpload) bundle.getSerializable("CLOUD_FILE_UPLOAD");
                UDCloudHelper.getInstance().addFileUploadCloudToQueue(mContext, file);
                UDCloudHelper.getInstance().startUploadFileToCloud(mContext, mUploadResultReceiver);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Send broadcast network disconnect download
     */
    private void sendBroadcastNetworkDisconnectDownload(Context context) {
        // Listeners on the download-update action tell the disconnect case apart by the
        // NETWORK_DISCONNECT extra.
        Intent intent = new Intent("com.valrinor.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE");
        intent.putExtra("NETWORK_DISCONNECT", "NETWORK_DISCONNECT");
        context.sendBroadcast(intent);
    }

    /**
     * Send broadcast network disconnect upload
     */
    private void sendBroadcastNetworkDisconnectUpload(Context context) {
        Intent intent = new Intent("com.valrinor.filemanager.RECEIVER_UPDATE_UPLOAD_FILE");
        intent.putExtra("NETWORK_DISCONNECT", "NETWORK_DISCONNECT");
        context.sendBroadcast(intent);
    }

    public class DownloadResultReceiver extends ResultReceiver {

        public DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            UDCloudHelper.getInstance().processDownloadResult(mContext, resultCode, resultData);
            // While offline, the queue is left as it is; receiverConnection restarts it once the
            // network is back.
            if (Utils.isNetworkConnect(mContext)) {
                UDCloudHelper.getInstance().startDownloadFileCloud(mContext, mDownloadResultReceiver);
            }
        }
    }

    public class UploadResultReceiver extends ResultReceiver {

        public UploadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            UDCloudHelper.getInstance().processUploadResult(mContext, resultCode, resultData);
            if (Utils.isNetworkConnect(mContext)) {
                UDCloudHelper.getInstance().startUploadFileToCloud(mContext, mUploadResultReceiver);
            }
        }
    }

    /**
     * Open file
     */
    public BroadcastReceiver receiverOpenFile = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("FILE_PATH")) {
                    try {
                        // A missing path value makes new File throw, and the catch below logs it.
                        String path = intent.getExtras().getString("FILE_PATH");
                        AppLogger.log("file_path: " + path);
                        File file = new File(path);
                        if (file.exists()) {
                            Utils.handleOpenFile(file, mContext, false);
                        } else {
                            CommonUtils.AppUtils.toast(context, context.getString(R.string.lbl_file_does_not_exist));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }
        }
    };

    /**
     * Check network
     */
    public BroadcastReceiver receiverConnection = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Whether the network is connected is checked when the broadcast arrives, not read
            // from the intent; each change either restarts both queues or sends both disconnect
            // broadcasts.
            if (Utils.isNetworkConnect(context)) {
                UDCloudHelper.getInstance().startDownloadFileCloud(mContext, mDownloadResultReceiver);
                UDCloudHelper.getInstance().startUploadFileToCloud(mContext, mUploadResultReceiver);
            } else {
                sendBroadcastNetworkDisconnectDownload(mContext);
                sendBroadcastNetworkDisconnectUpload(mContext);
            }
        }
    };

}
