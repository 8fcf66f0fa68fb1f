/*
 * Builds and posts one custom notification, always under id 101, either as a typed reminder or as
 * a charging prompt. Each public push cancels every notification the app has posted and picks a
 * full or simple RemoteViews layout from DeviceUtil.isMiui. It then wires the buttons with
 * PendingIntents and hands off to notify, which registers the channel on Android O and later and
 * posts. Button targets are two-activity stacks whose top activity cancels notification 101, and
 * most reminder types also call a per-type Preferences setter.
 */
package com.pririvo.app.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.DeviceUtil;
import com.pririvo.mvp.ui.activity.ChargingImproverActivity;
import com.pririvo.mvp.ui.activity.ChargingImproverSettingActivity;
import com.pririvo.mvp.ui.activity.RemindActivity;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.valrinor.filemanager.R;

public class NotificationRemindManager {

    /**
     * Both pushes use this code with FLAG_UPDATE_CURRENT, so a repeat push of the same kind reuses
     * its PendingIntent and refreshes the extras; for example, a new reminder_type replaces the
     * old one.
     */
    public static final int PUSH_NEW_REQUEST_CODE = 56214;

    public static final String CHANNEL_ID = "10213";

    /**
     * Passed as the user-visible channel name; CHANNEL_ID is the key the builder uses.
     */
    public static final String NOTI_PUSH_CHANNEL = "noti_push_channel_2";

    public static volatile NotificationRemindManager singleton;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the volatile field makes the published instance fully visible to other threads.
     */
    public static NotificationRemindManager getInstance() {
        if (singleton == null) {
            synchronized (NotificationRemindManager.class) {
                if (singleton == null) {
                    singleton = new NotificationRemindManager();
                }
            }
        }
        return singleton;
    }

    /**
     * The value both picks the content in initView and reaches RemindActivity as reminder_type
     * through the full-screen intent.
     */
    public void pushRemindNotification(Context context, int value) {
        Intent intent = new Intent(context, RemindActivity.class);
        intent.putExtra("reminder_type", value);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (null != manager) {
            // cancelAll clears every notification this app has posted, not only id 101, so each
            // push leaves just the new one showing.
            manager.cancelAll();
        }

        PendingIntent remindPendingIntent = PendingIntent.getActivities(context, PUSH_NEW_REQUEST_CODE,
                new Intent[]{intent},
                PendingIntent.FLAG_UPDATE_CURRENT);

        boolean isMiui = DeviceUtil.isMiui(context);
        // On MIUI the simple layout is chosen, and the same flag later swaps in the launcher icon
        // and skips the close button.
        RemoteViews largeView = new RemoteViews(context.getPackageName(),
                isMiui ? R.layout.notification_remind_window_simple :
                        R.layout.notification_remind_window);
        // The root layout gets a null PendingIntent, so taps act only through the buttons wired
        // next.
        largeView.setOnClickPendingIntent(R.id.remind_notification_layout, null);

        initView(context, value, largeView, isMiui);
        notify(context, manager, largeView, remindPendingIntent);
    }

    /**
     * Follows the same sequence as the reminder push, but the full-screen target is
     * ChargingImproverActivity with no extras, and initChargingView wires the buttons.
     */
    public void pushCharingNotification(Context context) {
        Intent intent = new Intent(context, ChargingImproverActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (null != manager) {
            manager.cancelAll();
        }
        PendingIntent remindPendingIntent = PendingIntent.getActivities(context, PUSH_NEW_REQUEST_CODE,
                new Intent[]{intent},
                PendingIntent.FLAG_UPDATE_CURRENT);
        boolean isMiui = DeviceUtil.isMiui(context);
        RemoteViews largeView = new RemoteViews(context.getPackageName(),
                isMiui ? R.layout.notification_charing_window_simple :
                        R.layout.notification_charging_improver);
        largeView.setOnClickPendingIntent(R.id.remind_notification_layout, null);
        initChargingView(context, largeView, isMiui);
        notify(context, manager, largeView, remindPendingIntent);
    }

    private void notify(Context context, NotificationManagerCompat manager, RemoteViews largeView,
                        PendingIntent remindPendingIntent) {
        // Channels exist only from Android O on. Re-creating one with the same id cannot raise an
        // existing channel's importance, so IMPORTANCE_MAX takes effect when the channel is first
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    NOTI_PUSH_CHANNEL,
                    NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setDescription("Push Notification");
            if (null != manager) {
                manager.createNotificationChannel(notificationChannel);
            }
        }

        // PRIORITY_HIGH stands in for channel importance below Android O. The full-screen intent
        // marked high priority may let the system open the target directly rather than only
        // showing the notification.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_app)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(largeView)
                .setFullScreenIntent(remindPendingIntent, true)
                .build();
        if (null != manager) {
            // The fixed id 101 matches every notifyID extra in this class, so a new post replaces
            // the previous one and the cancel paths remove exactly this notification.
            manager.notify(101, notification);
        }
    }

    /**
     * Request codes 0, 1 and 2 keep the three button PendingIntents apart. The improver and
     * settings arrays both end with the same NotificationCleanActivity intent, which identifies an
     * activities PendingIntent, so equal codes would merge them.
     */
    private void initChargingView(Context context, RemoteViews largeView, boolean isSimple) {
        Intent[] improverIntent = buildIntent(context, HiboardUnifiedActivity.class, "battery_saver", "pop_from_charge");
        if (null != improverIntent) {
            largeView.setOnClickPendingIntent(R.id.charging_improver_improver,
                    PendingIntent.getActivities(context,
                            0,
                            improverIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Only the full layout wires the later button, which broadcasts to
        // NotificationCleanReceiver with notifyID 101 instead of opening an activity.
        if (!isSimple) {
            Intent laterIntent = new Intent(context, NotificationCleanReceiver.class);
            laterIntent.putExtra("notifyID", 101);
            largeView.setOnClickPendingIntent(R.id.charging_improver_later,
                    PendingIntent.getBroadcast(
                            context,
                            1,
                            laterIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // The three-argument overload gives the settings screen come_from "notice" and a
        // come_start_time instead of FROM and needscan.
        Intent[] settingIntents = buildIntent(context, ChargingImproverSettingActivity.class, "notice");
        if (null != settingIntents) {
            largeView.setOnClickPendingIntent(R.id.charging_improver_setting,
                    PendingIntent.getActivities(context,
                            2,
                            settingIntents,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Each known type fills in the text, button label, image and target. An unknown value leaves
     * the strings empty, the image 0 and the intent null, so the layout keeps its defaults and the
     * button gets no action. For example, 3 gives the first battery text, the saver image and
     * HiboardUnifiedActivity with FROM battery_saver and come_from pop_from_saver.
     */
    private void initView(Context context, int value, RemoteViews largeView, boolean isSimple) {
        String main = "";
        String text = "";
        int image = 0;
        Intent[] intent = null;
        // value is the reminder type passed by the caller
        switch (value) {
            case 5:
                text = context.getString(R.string.reminder_text_clean_1);
                main = context.getString(R.string.reminder_button_clean);
                image = R.drawable.boost_ic_exit_clean;
                intent = buildIntent(context, CleanActivity.class, "pop_from_clean");
                // Clean types 5 and 6 each call their own Preferences setter, while 3 and 4 below
                // share setBatteryCDTime.
                Preferences.setCleanCDTime_1(context);
                break;
            case 6:
                text = context.getString(R.string.reminder_text_clean_2);
                main = context.getString(R.string.reminder_button_clean);
                image = R.drawable.boost_ic_exit_clean;
                intent = buildIntent(context, CleanActivity.class, "pop_from_clean");
                Preferences.setCleanCDTime_2(context);
                break;
            case 2:
                text = context.getString(R.string.reminder_text_boost_2);
                main = context.getString(R.string.reminder_button_boost_2);
                image = R.drawable.boost_ic_exit_boost;
                intent = buildIntent(context, HiboardUnifiedActivity.class, "phone_boost", "pop_from_boost");
                Preferences.setBoostCDTime(context);
                break;
            case 1:
                text = context.getString(R.string.boost_notify_tip);
                main = context.getString(R.string.reminder_button_boost_1);
                image = R.drawable.boost_ic_exit_boost;
                intent = buildIntent(context, HiboardUnifiedActivity.class, "phone_boost", "pop_from_boost");
                Preferences.setBoostCD2Time(context);
                break;
            case 3:
                text = context.getString(R.string.reminder_text_battery_1);
                main = context.getString(R.string.reminder_button_battery);
                image = R.drawable.boost_ic_exit_saver;
                intent = buildIntent(context, HiboardUnifiedActivity.class, "battery_saver", "pop_from_saver");
                Preferences.setBatteryCDTime(context);
                break;
            case 4:
                text = context.getString(R.string.reminder_text_battery_2);
                main = context.getString(R.string.reminder_button_battery);
                image = R.drawable.boost_ic_exit_saver;
                intent = buildIntent(context, HiboardUnifiedActivity.class, "battery_saver", "pop_from_saver");
                Preferences.setBatteryCDTime(context);
                break;
            case 0:
                text = context.getString(R.string.reminder_text_cpu);
                main = context.getString(R.string.reminder_button_cpu);
                image = R.drawable.boost_ic_exit_cooler;
                intent = buildIntent(context, HiboardUnifiedActivity.class, "cpu_cooler", "pop_from_cpu");
                Preferences.setCpuCDTime(context);
                break;
            case 8:
                text = context.getString(R.string.uninstall_app_remind_app_txt);
                main = context.getString(R.string.reminder_button_clean);
                image = R.drawable.boost_ic_exit_clean;
                // Type 8 reuses the clean label and image but calls no Preferences setter.
                intent = buildIntent(context, CleanActivity.class, "pop_from_uninstall");
                break;
            default:
                break;
        }

        // Empty strings are skipped so that an unmatched type does not blank the layout's own
        // text.
        if (!TextUtils.isEmpty(text)) {
            largeView.setTextViewText(R.id.reminder_text, text);
        }

        if (!TextUtils.isEmpty(main)) {
            largeView.setTextViewText(R.id.reminder_button, main);
        }

        // The simple layout always shows the launcher icon, overriding any type image, even for an
        // unknown type.
        if (isSimple) {
            image = R.mipmap.ic_launcher_app;
        }

        // Zero remains only when the full layout meets an unmatched type, and then the image view
        // is left alone.
        if (0 != image) {
            largeView.setImageViewResource(R.id.reminder_image, image);
        }

        if (null != intent) {
            largeView.setOnClickPendingIntent(R.id.reminder_button,
                    PendingIntent.getActivities(context,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Only the full layout wires the close button, a broadcast to NotificationCleanReceiver
        // carrying notifyID 101.
        if (!isSimple) {
            Intent clearIntent = new Intent(context, NotificationCleanReceiver.class);
            clearIntent.putExtra("notifyID", 101);
            largeView.setOnClickPendingIntent(R.id.reminder_close,
                    PendingIntent.getBroadcast(
                            context,
                            1,
                            clearIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * getActivities starts the array with its last intent on top, so NotificationCleanActivity
     * opens above the target, cancels notification 101 and finishes, leaving the target visible.
     * That last intent is also the PendingIntent's identity.
     */
    private Intent[] buildIntent(Context context, Class clazz, String from, String comeFromStr) {
        Intent realIntent = new Intent(context, clazz);
        // Unlike the three-argument overload, this one adds "FROM" and "needscan" and no
        // "come_start_time".
        realIntent.putExtra("FROM", from);
        realIntent.putExtra("come_from", comeFromStr);
        realIntent.putExtra("needscan", true);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent backIntent = new Intent(context, NotificationCleanActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This id must equal the one posted in notify; NotificationCleanActivity cancels only
        // positive ids, and 101 qualifies.
        backIntent.putExtra("notifyID", 101);
        return new Intent[]{realIntent, backIntent};
    }

    private Intent[] buildIntent(Context context, Class clazz, String comeFromStr) {
        Intent realIntent = new Intent(context, clazz);
        realIntent.putExtra("come_from", comeFromStr);
        // The timestamp is taken when the notification is built, not when the user taps it.
        realIntent.putExtra("come_start_time", System.currentTimeMillis());
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent backIntent = new Intent(context, NotificationCleanActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backIntent.putExtra("notifyID", 101);
        return new Intent[]{realIntent, backIntent};
    }
}
