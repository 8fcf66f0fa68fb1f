/*
 * Declares what a notification presenter offers: hot words that update the notification, a create
 * and destroy lifecycle, quick brightness, Wi-Fi and cellular actions, a refresh and a charging
 * hook.
 */
package com.pririvo.mvp.ui.notification;

import android.content.Context;

public interface NotificationContract {

  interface Presenter {

    /**
     * set hot word and update notification ui
     */
    void setHotWord(String[] hotword);

    /**
     * get hot word;
     */
    String[] getHotWord();

    void onCreate(Context context);

    void onDestroy();

    void performBrightnessAction();

    void performWifiAction();

    void performCellularAction();

    void performRefreshStateAction();

    void onChargingConnected(Context context);
  }
}
