package com.valrinor.filemanager.webserver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.valrinor.filemanager.R;

import debug.log.AppLogger;

public class AndroidWebService extends Service {
    
    //region FIELD
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_START = "action_start";
    public static final String EVENT_START = "event_start";
    public static final String EVENT_STOP = "event_stop";
    public static final String EVENT_REQUEST_SDCARD = "event_request_sdcard";
    /**
     * Same number as PORT, but the two are unrelated; dismissNotification cancels by this ID.
     */
    public static final int ID_NOTIFICATION = 8888;
    public static final int PORT = 8888;
    public static final String CHANNEL_ID = "web_server";

    public final IBinder mBinder = new LocalBinder();
    
    public BroadcastReceiver broadcastReceiverNetworkState;

    public AndroidWebServerNanoHTTPD androidWebServer;
    /**
     * Static so the activity can read the state without a bound instance; it is the only record of
     * whether the server runs.
     */
    public static boolean isStarted;
    //endregion
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system passes a null intent, which this check skips; unknown
        // actions fall through and do nothing.
        if (intent != null) {
            String action = intent.getAction();
            switch (action) {
                case ACTION_START:
                    startAndroidWebServer();
                    break;
                case ACTION_STOP:
                    stopAndroidWebServer();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public AndroidWebService getService() {
            // Return this instance of AndroidWebService so clients can call public methods
            return AndroidWebService.this;
        }
    }
    
    /**
     * Start web service
     * @return
     */
    public boolean startAndroidWebServer() {
        // A second start while running returns false instead of opening the port again.
        if (!isStarted) {
            try {
                AppLogger.log("startAndroidWebServer");
                androidWebServer = new AndroidWebServerNanoHTTPD(this, PORT);
                androidWebServer.start();
                // Set only after start() returns, so a failed start leaves the flag false and the
                // method returns false.
                isStarted =true;
                sendBroadcast(EVENT_START);

                //show notification when running
                showNotification();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stop web service
     * @return
     */
    public boolean stopAndroidWebServer() {
        // Stopping when not started returns false and sends no event.
        if (isStarted && androidWebServer != null) {
            AppLogger.log("stopAndroidWebServer");
            androidWebServer.stop();
            isStarted = false;
            sendBroadcast(EVENT_STOP);
            
            // dismiss notification after stop server
            dismissNotification();
            return true;
        }
        return false;
    }
    
    /**
     * Get Ip access of this service
     * @return
     */
    public String getIpAccess() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        String ip = String.format(
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        // The port is written out here, so a change to PORT must be made in this string as well.
        ip = "http://" + ip + ":8888";
        return ip;
    }
    
    /**
     * Check if device is connect in WIFI
     * @return
     */
    public boolean isConnectedInWifi() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        // All must hold: an active network that is available and connected, the Wi-Fi radio on,
        // and a network type name of "WIFI".
        return (mWifi != null
                && mWifi.isAvailable()
                && mWifi.isConnected()
                && wm.isWifiEnabled()
                && mWifi.getTypeName().equals("WIFI"));
    }
    
    /**
     * Send a boardcast to activity or other service
     * @param msg
     */
    private void sendBroadcast(String msg) {
        Intent intent = new Intent();
        intent.setAction(msg);
        // Only receivers registered for this action, such as the one in AndroidWebServiceActivity,
        // get the event.
        sendBroadcast(intent);
    }


    //region NOTIFICATION
    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.txt_pc_file_transfer), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        //Title for notification
        builder.setContentTitle(getString(R.string.enter_this_address_in_browser_on_pc));
        String ipAccess = getIpAccess();

        //Content for notification
        builder.setContentText(ipAccess);
        builder.setSmallIcon(R.drawable.ic_cloud_done_white);

        //Add the cancel action to the notification which can
        //  be used to stop the server
        builder.addAction(createCancelAction(ACTION_STOP));

        //Set the intent that will fire when the user taps the notification.
        Intent intent = new Intent(this, AndroidWebServiceActivity.class);

        // FLAG_UPDATE_CURRENT keeps this intent usable for every tap while the notification is shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // This assignment replaces every flag the builder set, including the ongoing flag, and
        // leaves only FLAG_NO_CLEAR.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // Posted as the foreground notification, so the server keeps running while the app is in the background.
        startForeground(ID_NOTIFICATION, notification);
    }

    /**
     * Tapping Cancel delivers ACTION_STOP to onStartCommand of this service; FLAG_UPDATE_CURRENT
     * reuses the pending intent with request code 0.
     */
    private NotificationCompat.Action createCancelAction(String ACTION) {
        String actionString = ACTION;
        Intent intent = new Intent(this, AndroidWebService.class);
        intent.setAction(actionString);
        PendingIntent cancelPendingIntent = PendingIntent.getService(this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action(
                R.drawable.ic_action_remove,
                getString(R.string.cancel), cancelPendingIntent);
    }

    private void dismissNotification() {
        stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AndroidWebService.ID_NOTIFICATION);
    }
    //endregion /NOTIFICATION
    
}
