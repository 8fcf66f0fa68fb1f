/*
 * Draws and posts the custom tool notification and forwards service intents on behalf of callers.
 * Callers reach it through start, deliverService or startForegroundService, which put a
 * KEY_COMMAND string or the KEY_FOREGROUND flag in the intent. onStartCommand then shows the bare
 * layout, forwards a delivered intent or runs a full update, and it ignores an intent with no
 * command. A full update builds RemoteViews from layout_notification_tools, wires five buttons to
 * activity PendingIntents in addEvents and fills live values in fillData. Nothing is posted while
 * the notification toggle in Preferences is off.
 */
package com.pririvo.mvp.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.text.TextUtilsCompat;

import com.pririvo.CleanApplication;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.app.utils.CleanToolUtils;
import com.pririvo.app.utils.Utilities;
import com.pririvo.constant.Constants;
import com.pririvo.mvp.ui.hiboard.HiboardUnifiedActivity;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanActivity;
import com.pririvo.mvp.ui.view.CircleProgressbar;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.notification.EzNotification;
import com.notification.EzNotificationChannel;

import java.util.Locale;

public class NotificationUiService extends Service {
    public static final String TAG = "NotificationS";

    /**
     * Every post and cancel uses this ID, so each show replaces the previous notification.
     */
    public static final int NOTIFICATION_ID = 9528;
    public static final String CHANNEL_ID = "notification_tools";
    public static final String CHANNEL_NAME = "Notification Tools";
    public static final String CHANNEL_DESC = "Notification Tools";

    /**
     * The key string is the same as the receiver's, but here the value is a command String, while
     * the activity intents built in addEvents put int codes under it.
     */
    public static final String KEY_COMMAND = "COMMAND";
    public static final String COMMAND_SHOW = "show";
    public static final String COMMAND_UPDATE = "update";
    public static final String COMMAND_DELIVER = "deliver";
    public static final String EXTRA_TARGET_INTENT = "extra_target_intent";
    /**
     * Set by startForegroundService; onStartCommand treats it like a null intent and does a full
     * update.
     */
    public static final String KEY_FOREGROUND = "key_foreground";

    public static final String BLUE_REQUEST_ACTION = "com.request.blue";

    public boolean isRegisterListener = false;
    /**
     * The service is its own Context; it is only usable from onCreate on, once the base context is
     * attached.
     */
    public Context mContext = this;
    public boolean updateExtra;
    /**
     * Set from each COMMAND_UPDATE intent and kept until the next one; fillData uses it to show or
     * hide the hint badges.
     */
    public boolean updateIconIsRedShow;
    public static final String UPDATE_ICON = "update_icon";
    public static final String UPDATE_ICON_SHOW = "update_icon_show";

    public NotificationUiService() {
    }

    /**
     * When keepForeground is false it falls back to a plain COMMAND_UPDATE start and returns
     * false. Otherwise it starts this service with KEY_FOREGROUND and returns true, unless the
     * start throws, in which case the Throwable is dropped and it returns false.
     */
    public static boolean startForegroundService(Context context) {
        if (!keepForeground(context)) {
            NotificationUiService.start(context, COMMAND_UPDATE);
        } else {
            Intent intent = new Intent(context, NotificationUiService.class);
            intent.putExtra(KEY_FOREGROUND, true);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                }
                return true;
            } catch (Throwable e) {
            }
        }
        return false;
    }

    /**
     * True only when the target SDK is at least O, Utilities.ATLEAST_O holds and the user left the
     * tool notification on, which a foreground start must show.
     */
    public static boolean keepForeground(Context context) {
        boolean needV2 = Utilities.getTargetVersionCode(context) >= Build.VERSION_CODES.O;
        return needV2 && Utilities.ATLEAST_O && Preferences.getNotificationToggle(context);
    }

    /**
     * First posts the bare layout, with click handlers but no data, then starts itself. Either
     * branch of startForegroundService queues an intent that onStartCommand turns into a full
     * update, so the data follows shortly after.
     */
    @Override public void onCreate() {
        super.onCreate();
        showNotification();
        if (startForegroundService(mContext)) {
            showNotification();
        }
    }

    @Override public void onDestroy() {
        isRegisterListener = false;
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // The default Service result, START_STICKY, lets the system restart the service with a
        // null intent, which the next check turns into a full update.
        int ret = super.onStartCommand(intent, flags, startId);
        // Runs on every start, whatever the command.
        sendActiveEvent(mContext);

        if (intent == null || intent.getBooleanExtra(KEY_FOREGROUND, false)) {
            updateNotification();
            return ret;
        }

        // An intent with neither the foreground flag nor a command is ignored without redrawing.
        if (intent.getStringExtra(KEY_COMMAND) == null) return ret;
        String command = intent.getStringExtra(KEY_COMMAND);
        if (command.equals(COMMAND_DELIVER)) {
            // Deliver passes the wrapped intent built by deliverService to startService; a missing
            // target is skipped.
            Intent target = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
            if (target != null) {
                startServiceCompat(mContext, target);
            }
        } else if (command.equals(COMMAND_SHOW)) {
            showNotification();
        } else if (command.equals(COMMAND_UPDATE)) {
            // Both flags default to false, so a plain start(context, COMMAND_UPDATE) hides the
            // hint badges on this update.
            updateExtra = intent.getBooleanExtra(UPDATE_ICON, false);
            updateIconIsRedShow = intent.getBooleanExtra(UPDATE_ICON_SHOW, false);
            updateNotification();
        } else {
            updateNotification();
        }

        return ret;
    }

    /**
     * Rewrites the stored time only when CleanToolUtils.isNewDay accepts the previously stored
     * value.
     */
    private void sendActiveEvent(Context context) {
        if (CleanToolUtils.isNewDay(Preferences.getSendActiveUsedAppTodayTime(context))) {
            Preferences.setSendActiveUsedAppTodayTime(context, System.currentTimeMillis());
        }
    }

    /**
     * Binding is not offered; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A silent channel with no lights, vibration or sound. Only showNotification registers it, so
     * updates rely on an earlier show having run.
     */
    private void registerChannel() {
        new EzNotificationChannel.Builder().setId(CHANNEL_ID)
                .setName(CHANNEL_NAME)
                .setDescription(CHANNEL_DESC)
                .enableLights(false)
                .enableVibration(false)
                .setSound(null, null)
                .setImportance(EzNotificationChannel.IMPORTANCE_DEFAULT)
                .build()
                .registerToSystem(mContext);
    }

    /**
     * Click handlers are always attached; live values only when updateData is true.
     */
    private RemoteViews createViews(boolean updateData) {
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.layout_notification_tools);
        addEvents(rv);
        if (!updateData) return rv;
        fillData(rv);
        return rv;
    }

    private void updateNotification() {
        // Posts only when the user left the tool on in Settings. Otherwise the existing
        // notification is left as it is.
        if (Preferences.getNotificationToggle(mContext)) {
            // Unlike showNotification, this does not register the channel first.
            RemoteViews rv = createViews(true);
            show(rv);
        }
    }

    /**
     * Builds a fresh notification on each call, with autoCancel and maximum priority, around the
     * given views.
     */
    private void show(RemoteViews rv) {
        EzNotification.Builder builder = new EzNotification.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher_app)
                    .autoCancel(true)
                    .setChannelId(CHANNEL_ID)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCustomContentView(rv);

        EzNotification ezNotification = builder.build();
        ezNotification.show(NOTIFICATION_ID);
    }

    private void showNotification() {
        if (Preferences.getNotificationToggle(mContext)) {
            registerChannel();
            show(createViews(false));
        }
    }

    private void hideNotification() {
        EzNotification.cancel(mContext, NOTIFICATION_ID);
    }

    /**
     * Attaches an activity PendingIntent to each of the five buttons. PendingIntent matching
     * ignores extras, and the boost, CPU and battery intents all target HiboardUnifiedActivity
     * with no action, so only their distinct request codes (5, 11 and 10) keep FLAG_UPDATE_CURRENT
     * from replacing one's extras with another's.
     */
    private void addEvents(RemoteViews rv) {
        Intent cpuIntent = new Intent(mContext, HiboardUnifiedActivity.class);
        cpuIntent.putExtra("FROM", "phone_boost");
        cpuIntent.putExtra(KEY_COMMAND, NotificationActionReceiver.COMMAND_BOOST);
        if (Preferences.getBoostCounts(mContext) == 0) {
            cpuIntent.putExtra("needscan", true);
        } else {
            // Times are in seconds; 10 * 60 is a ten-minute window.
            long lastConfirmed = System.currentTimeMillis() / 1000 - Preferences.getBoostTime(mContext);
            if (lastConfirmed > 10 * 60) {
                cpuIntent.putExtra("needscan", true);
            } else {
                cpuIntent.putExtra("needscan", true);
            }
        }
        cpuIntent.putExtra("come_from", "from_notification_booster");
        // The isStartActivitylive flag picks getActivity or a one-element getActivities; the same
        // choice repeats for the CPU, clean and battery buttons.
        if (CleanApplication.isStartActivitylive) {
            PendingIntent cpuPendingIntent = PendingIntent.getActivity(mContext, NotificationActionReceiver.COMMAND_BOOST, cpuIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_boost, cpuPendingIntent);
        } else {
            PendingIntent cpuPendingIntent = PendingIntent.getActivities(mContext, NotificationActionReceiver.COMMAND_BOOST, new Intent[]{cpuIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_boost, cpuPendingIntent);
        }

        Intent blueIntent = new Intent(mContext, HiboardUnifiedActivity.class);
        blueIntent.putExtra(KEY_COMMAND, NotificationActionReceiver.COMMAND_CPU_COOLER);
        if (Preferences.getCpuCounts(mContext) == 0) {
            blueIntent.putExtra("needscan", true);
        } else {
            long lastScanCpu = System.currentTimeMillis() / 1000 - Preferences.getCpuTime(mContext);
            if (lastScanCpu > 10 * 60) {
                blueIntent.putExtra("needscan", true);
            } else {
                blueIntent.putExtra("needscan", true);
            }
        }
        blueIntent.putExtra("come_from", "from_notification_cpu");
        blueIntent.putExtra("FROM", "cpu_cooler");
        if (CleanApplication.isStartActivitylive) {
            PendingIntent blueToothPendingIntent = PendingIntent.getActivity(mContext, NotificationActionReceiver.COMMAND_CPU_COOLER, blueIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_cpu, blueToothPendingIntent);
        } else {
            PendingIntent blueToothPendingIntent = PendingIntent.getActivities(mContext, NotificationActionReceiver.COMMAND_CPU_COOLER, new Intent[]{blueIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_cpu, blueToothPendingIntent);
        }

        Intent cleanIntent = new Intent(mContext, CleanActivity.class);
        cleanIntent.putExtra(KEY_COMMAND, NotificationActionReceiver.COMMAND_CLEAN);
        if (Preferences.getCleanCounts(mContext) == 0) {
            cleanIntent.putExtra("needscan", true);
        } else {
            long lastScanClean = System.currentTimeMillis() / 1000 - Preferences.getCleanTime(mContext);
            if (lastScanClean > 10 * 60) {
                cleanIntent.putExtra("needscan", true);
            } else {
                cleanIntent.putExtra("needscan", true);
            }
        }
        cleanIntent.putExtra("come_from", "from_notification_clean");
        if (CleanApplication.isStartActivitylive) {
            PendingIntent cleanPendingIntent = PendingIntent.getActivity(mContext, NotificationActionReceiver.COMMAND_CLEAN, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_clean, cleanPendingIntent);
        } else {
            PendingIntent cleanPendingIntent = PendingIntent.getActivities(mContext, NotificationActionReceiver.COMMAND_CLEAN, new Intent[]{cleanIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_clean, cleanPendingIntent);
        }

        // The home button always uses getActivity and reuses COMMAND_FLASHLIGHT as both its extra
        // and its request code.
        Intent homeIntent = new Intent(mContext, HomeActivity.class);
        homeIntent.putExtra(KEY_COMMAND, NotificationActionReceiver.COMMAND_FLASHLIGHT);
        homeIntent.putExtra("come_from", "noticebar");
        PendingIntent hotwordPendingIntent = PendingIntent.getActivity(mContext, NotificationActionReceiver.COMMAND_FLASHLIGHT, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.ll_action_home, hotwordPendingIntent);

        Intent batteryIntent = new Intent(mContext, HiboardUnifiedActivity.class);
        batteryIntent.putExtra("FROM", "battery_saver");
        if (Preferences.getBatteryCounts(mContext) == 0) {
            batteryIntent.putExtra("needscan", true);
        } else {
            long lastScanBattery = System.currentTimeMillis() / 1000 - Preferences.getBatteryTime(mContext);
            if (lastScanBattery > 10 * 60) {
                batteryIntent.putExtra("needscan", true);
            } else {
                batteryIntent.putExtra("needscan", true);
            }
        }
        batteryIntent.putExtra("come_from", "from_notification_saver");
        if (CleanApplication.isStartActivitylive) {
            PendingIntent batteryPendingIntent = PendingIntent.getActivity(mContext, NotificationActionReceiver.COMMAND_BATTERY, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_battery, batteryPendingIntent);
        } else {
            PendingIntent batteryPendingIntent = PendingIntent.getActivities(mContext, NotificationActionReceiver.COMMAND_BATTERY, new Intent[]{batteryIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.ll_action_battery, batteryPendingIntent);
        }
    }

    /**
     * Starts the service with a command string; startServiceCompat only logs any failure.
     */
    public static void start(Context context, String command) {
        Intent intent = new Intent(context, NotificationUiService.class);
        intent.putExtra(KEY_COMMAND, command);
        startServiceCompat(context, intent);
    }

    public static void start(Context context, String command, String showType, boolean show) {
        Intent intent = new Intent(context, NotificationUiService.class);
        intent.putExtra(KEY_COMMAND, command);
        // The single show flag fills both extras, so true makes the badges visible on the next
        // update.
        intent.putExtra(UPDATE_ICON, show);
        intent.putExtra(UPDATE_ICON_SHOW, show);
        startServiceCompat(context, intent);
    }

    /**
     * Catches exceptions from startService, such as the IllegalStateException that newer Android
     * versions throw for starts from the background, and only logs them, so callers get no sign of
     * failure.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e("error:", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A null intent is ignored. When foreground mode applies and this service is not running, the
     * target is wrapped in a COMMAND_DELIVER intent, so this service starts first and forwards it
     * from onStartCommand; otherwise the target is started directly.
     */
    public static void deliverService(Context context, Intent intent) {
        if (intent == null) return;
        if (keepForeground(context) && !Utilities.isServiceRunning(context, NotificationUiService.class.getName())) {
            Intent notificationIntent = new Intent(context, NotificationUiService.class);
            notificationIntent.putExtra(KEY_COMMAND, COMMAND_DELIVER);
            notificationIntent.putExtra(EXTRA_TARGET_INTENT, intent);
            startServiceCompat(context, notificationIntent);
        } else {
            startServiceCompat(context, intent);
        }
    }

    /**
     * CPU text turns to the warning colour at a live reading of 40 or more, while the text itself
     * is the value stored in Preferences.
     */
    private void fillData(RemoteViews rv) {
        fillFlashlightState(rv);
        float cpuTemp = CleanToolUtils.getCpuTemperature();
        if (cpuTemp >= 40) {
            rv.setTextColor(R.id.tv_cpu_temp, getResources().getColor(R.color.notify_warn_color));
        } else {
            rv.setTextColor(R.id.tv_cpu_temp,
                    getResources().getColor(R.color.notify_normal_color));
        }

        rv.setTextViewText(R.id.tv_cpu_temp, Preferences.getCurrentCpuTemp(this));

        // Sets both hint badges from the last update flag; the battery check below may override
        // batter_hint.
        if (updateIconIsRedShow) {
            rv.setViewVisibility(R.id.clean_hint, View.VISIBLE);
            rv.setViewVisibility(R.id.batter_hint, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.clean_hint, View.INVISIBLE);
            rv.setViewVisibility(R.id.batter_hint, View.INVISIBLE);
        }

        long lastConfirmed = Preferences.getBatteryTime(this);
        // && binds tighter than ||, so the hint is hidden when a battery action ran within
        // SIXHOURS or the charge is at least 30. Example: a time never stored (0) with the charge
        // at 20 shows the hint, while the same time with the charge at 45 hides it.
        if (lastConfirmed != 0 && (System.currentTimeMillis() / 1000 - lastConfirmed) <= Constants.SIXHOURS || CleanToolUtils.getBattery(this) >= 30) {
            rv.setImageViewResource(R.id.iv_battery, R.drawable.ic_notifi_battery);
            rv.setViewVisibility(R.id.batter_hint, View.INVISIBLE);
        } else {
            rv.setImageViewResource(R.id.iv_battery, R.drawable.ic_notifi_battery);
            rv.setViewVisibility(R.id.batter_hint, View.VISIBLE);
        }

        // RemoteViews can hold only a fixed set of framework views, so the custom ring is inflated
        // off-screen, drawn to a bitmap and set on iv_boost.
        View randView = LayoutInflater.from(this).inflate(R.layout.notify_progressbar, null, false);
        CircleProgressbar pb = null;
        try {
            // A failed lookup leaves pb null; the ring steps below are then skipped, but the
            // percent text is still set.
            pb = randView.findViewById(R.id.notify_progress_bar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tv = randView.findViewById(R.id.notify_progress_tv);
        int currentProgress = CleanToolUtils.memoryPercentNumber(this);
        if (pb != null) pb.setMaxNum(100);
        String text;
        try {
            text = String.valueOf(currentProgress);
        } catch (Exception e) {
            text = String.valueOf(currentProgress);
        }
        // 1 means a right-to-left layout direction, where the percent sign goes first
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            // Example: a value of 72 renders as %72 here and as 72% otherwise.
            tv.setText("%" + text);
        } else {
            tv.setText(text + "%");
        }
        if (pb != null) {
            pb.setTextView(tv);
            pb.setProgressNum(currentProgress, 0);
        }
        // Below 70 percent memory use the ring and text take the normal colours; at 70 and above
        // they take the warning colours.
        if (currentProgress < 70) {
            if (pb != null) {
                pb.setProgressColor(getResources().getColor(R.color.notify_normal_color));
                pb.setBgColor(getResources().getColor(R.color.notify_bg_normal_color));
            }
            tv.setTextColor(getResources().getColor(R.color.notify_normal_color));
        } else {
            if (pb != null) {
                pb.setProgressColor(getResources().getColor(R.color.notify_warn_color));
                pb.setBgColor(getResources().getColor(R.color.notify_bg_warn_color));
            }
            tv.setTextColor(getResources().getColor(R.color.notify_warn_color));
        }
        Bitmap bitmap = CleanToolUtils.convertViewToBitmap(randView);
        // If the conversion yields no bitmap, the image keeps its layout default.
        if (bitmap != null) rv.setImageViewBitmap(R.id.iv_boost, bitmap);
    }

    private void fillFlashlightState(RemoteViews rv) {
        // Always the same drawable; no flashlight state is read.
        rv.setImageViewResource(R.id.iv_flashlight, R.drawable.ic_noti_flashight);
    }
}
