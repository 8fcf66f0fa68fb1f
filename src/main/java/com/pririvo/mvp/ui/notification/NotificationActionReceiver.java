/*
 * Dispatches broadcasts to the notification presenter held by CleanApplication. An intent whose
 * action exactly equals ACTION_NOTIFICATION_PREFIX followed by this app's package name has its
 * integer KEY_COMMAND extra mapped to a presenter call. Any other action, including a null one,
 * only redraws the notification. Nothing happens when the intent or the presenter is null.
 */
package com.pririvo.mvp.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pririvo.CleanApplication;

import common.support.logging.util.LogMessageBuilder;

public class NotificationActionReceiver extends BroadcastReceiver {

  public final static String ACTION_NOTIFICATION_PREFIX = "com.amber.action.";
  public static final String KEY_COMMAND = "COMMAND";

  /**
   * Integer command codes read from KEY_COMMAND; NotificationUiService also uses several of them
   * as PendingIntent request codes.
   */
  public static final int COMMAND_NONE = -1;
  public static final int COMMAND_WIFI = 0;
  public static final int COMMAND_CELLULAR = 1;
  public static final int COMMAND_FLASHLIGHT = 2;
  public static final int COMMAND_LIGHT = 3;
  public static final int COMMAND_BOOST = 5;
  public static final int COMMAND_SEARCH = 6;
  public static final int COMMAND_BLURAY = 8;
  public static final int COMMAND_SETTINGS = 9;
  public static final int COMMAND_BATTERY = 10;
  public static final int COMMAND_CPU_COOLER = 11;
  public static final int COMMAND_CLEAN = 12;

  /**
   * Only asks NotificationUiService for COMMAND_UPDATE; it does not register this receiver.
   */
  public static void start(Context context) {
    NotificationUiService.start(context, NotificationUiService.COMMAND_UPDATE);
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (intent == null) return;
    NotificationContract.Presenter presenter = CleanApplication.getNotificationPresenter();
    if (presenter == null) return;
    String action = intent.getAction();
    String packageName = context.getPackageName();
    String actionPrefix =
        LogMessageBuilder.begin(ACTION_NOTIFICATION_PREFIX).append(packageName).toString();

    if (TextUtils.equals(actionPrefix, action)) {
      // A missing extra yields COMMAND_NONE, which falls to the default branch.
      int selectedBottomNavigationItemId = intent.getIntExtra(KEY_COMMAND, COMMAND_NONE);

      // Only COMMAND_CELLULAR and COMMAND_LIGHT change a setting; COMMAND_WIFI and every other
      // value just redraw.
      switch (selectedBottomNavigationItemId) {
        case COMMAND_WIFI:
          presenter.performRefreshStateAction();
          break;
        case COMMAND_CELLULAR:
          presenter.performCellularAction();
          break;
        case COMMAND_LIGHT:
          presenter.performBrightnessAction();
          break;
        default:
          presenter.performRefreshStateAction();
          break;
      }
    } else {
      presenter.performRefreshStateAction();
    }
  }
}
