/*
 * Prompts the user about a removed package when a start intent carries IS_UNINSTALL_ACTION true,
 * and does nothing while AppManagerActivity is held in ActivityCollector. On Android 10 and above
 * it clears the app's notifications and posts a high-priority custom notification whose
 * full-screen intent opens AppUninstallActivity; on older versions it starts that activity
 * directly. initView picks the MIUI or default layout's view ids, fills a title with a random
 * size, and wires buttons into a clean flow that receives the size in bytes. Every path returns
 * the default onStartCommand result.
 */
package com.pririvo.mvp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pririvo.app.collector.ActivityCollector;
import com.pririvo.app.reminder.NotificationCleanActivity;
import com.pririvo.app.reminder.NotificationCleanReceiver;
import com.pririvo.app.utils.DeviceUtil;
import com.pririvo.mvp.ui.activity.AppUninstallActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.pririvo.mvp.ui.toolkit.appmanager.AppManagerActivity;
import com.valrinor.filemanager.R;

import common.support.logging.util.LogMessageBuilder;

import java.util.Locale;
import java.util.Random;

public class UnInstallService extends Service {
    /**
     * Serves as the notification id, the request code of the full-screen PendingIntent, and the
     * notifyID extra given to the click targets.
     */
    public static final int NOTIFICATION_UNINSTALL_ID = 100;
    public Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While the app manager screen exists, the start intent is ignored entirely.
        if (ActivityCollector.isActivityExist(AppManagerActivity.class)) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (intent != null && intent.getBooleanExtra("IS_UNINSTALL_ACTION", false)) {
            String packageName = intent.getStringExtra("remove_pkg");
            try {
                // 弹出卸载Activity
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    sendNotifyOver10(packageName);
                } else {
                    intent.putExtra("IS_UNINSTALL_ACTION", false);
                    Intent intent_uninstall = new Intent(mContext, AppUninstallActivity.class);
                    if (!TextUtils.isEmpty(packageName)) {
                        intent_uninstall.putExtra("remove_pkg", packageName);
                    }
                    intent_uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_uninstall.putExtra("reminder_type", 8);
                    mContext.startActivity(intent_uninstall);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendNotifyOver10(String packageName) {
        // Both paths pass reminder_type 8 and add remove_pkg only when the package name is
        // non-empty.
        Intent intent_uninstall = new Intent(mContext, AppUninstallActivity.class);
        if (!TextUtils.isEmpty(packageName)) {
            intent_uninstall.putExtra("remove_pkg", packageName);
        }
        intent_uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_uninstall.putExtra("reminder_type", 8);
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        if ( null != manager )
        {
            // cancelAll removes every notification this app has posted, not only earlier uninstall
            // prompts.
            manager.cancelAll();
        }

        // With request code 100 and FLAG_UPDATE_CURRENT, a later prompt overwrites extras such as
        // remove_pkg in the pending intent kept from an earlier one.
        PendingIntent pendingIntent_2 =
                PendingIntent.getActivities(
                        mContext,
                        NOTIFICATION_UNINSTALL_ID,
                        new Intent[]{
                                intent_uninstall},
                        PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView;
        // The MIUI result selects both the layout here and, in initView, the view ids that get the
        // title and click handlers.
        boolean bMiui = DeviceUtil.isMiui(mContext);
        if( bMiui ) {
            contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_remind_window_simple);
            bMiui = true;
        } else {
            contentView = new RemoteViews(mContext.getPackageName( ), R.layout.notifiy_uninstall_reminder);
            bMiui = false;
        }
        // A null PendingIntent clears any click on the root layout, leaving only the button
        // targets set in initView.
        contentView.setOnClickPendingIntent(R.id.remind_notification_layout, null);
        initView(mContext, contentView, packageName, bMiui);

        // Channels exist from API 26. Creating a channel with an id that already exists does not
        // add a second channel, so repeating this on every prompt is harmless; its visible name is
        // the literal uninstall_channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "uninstall_channel";
            String description = "Push Notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel( CHANNEL_ID, name, importance);
            channel.setDescription(description);
            if ( null != manager ) {
                manager.createNotificationChannel(channel);
            }
        }

        // The full-screen intent can open AppUninstallActivity without a tap, while the custom
        // view supplies all visible text.
        Notification mNotification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_app)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(contentView)
                .setFullScreenIntent(pendingIntent_2, true)
                .build();
        if ( null != manager )
        {
            manager.notify(NOTIFICATION_UNINSTALL_ID, mNotification);
        }
    }

    public static final String CHANNEL_ID = "10214";
    public static final String NOTI_PUSH_CHANNEL = "uninstall_channel";

    private void initView(Context context, RemoteViews contentView, String pkgName, boolean bMiui) {
        String title = getString(R.string.uninstall_reminder);
        Random random = new Random();
        // nextInt(25) yields 0 to 24, so size ranges from 9 to 33. It is formatted with the
        // default locale and then joined with the sizeUnit_Mb string through LogMessageBuilder.
        final int size = 9 + random.nextInt(25);
        String sizeS;
        try {
            sizeS = String.format(Locale.getDefault(), "%d", size);
        } catch (Exception e) {
            sizeS = String.valueOf(size);
        }

        sizeS = LogMessageBuilder.begin(sizeS, " ").append(getString(R.string.sizeUnit_Mb)).toString();
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(sizeS)) {
            // The uninstall_reminder resource is used as a format string with the size text as its
            // argument.
            title = String.format(title, sizeS);
            if( bMiui ) {
                contentView.setTextViewText(R.id.reminder_text, title);
            } else {
                contentView.setTextViewText(R.id.tv_uninstall_reminder, title);
            }
        }

        Intent intent_center = new Intent(context, NotificationCleanActivity.class);
        intent_center.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_center.putExtra("key_event_click", "uninstall");
        intent_center.putExtra("notifyID", NOTIFICATION_UNINSTALL_ID);

        // getActivities puts the last intent on top, so a tap opens NotificationCleanActivity
        // above CleanActivity.
        Intent intent_0 = new Intent(context, CleanActivity.class);
        intent_0.putExtra("come_from", "pop_from_uninstall");
        intent_0.putExtra("come_start_time", System.currentTimeMillis());
        // The last multiplication is done in long, so 17 becomes 17 × 1048576 = 17,825,792 bytes.
        intent_0.putExtra("random_cleansize", size * 1024 * 1024L);
        if (!TextUtils.isEmpty(pkgName)) {
            intent_0.putExtra("remove_pkg", pkgName);
        }
        intent_0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, a later prompt refreshes the extras of a
        // matching earlier PendingIntent, including come_start_time and random_cleansize.
        PendingIntent pendingIntent_3 = PendingIntent.getActivities(context,
                0, new Intent[]{intent_0, intent_center}, PendingIntent.FLAG_UPDATE_CURRENT);

        if( bMiui ) {
            contentView.setOnClickPendingIntent(R.id.reminder_button, pendingIntent_3);
        } else {
            contentView.setOnClickPendingIntent(R.id.tv_uninstall_rightaction, pendingIntent_3);
            //通知栏布局中的卸载按钮，添加监听事件
            Intent intent_reserved = new Intent(context, NotificationCleanReceiver.class);
            intent_reserved.putExtra("notifyID", NOTIFICATION_UNINSTALL_ID);
            PendingIntent pendingIntent_uninstall = PendingIntent.getBroadcast(context, 1, intent_reserved, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.tv_uninstall_leftactioin, pendingIntent_uninstall);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
