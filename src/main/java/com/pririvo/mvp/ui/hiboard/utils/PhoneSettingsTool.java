/*
 * Static helpers that read and toggle device settings: screen brightness and its mode through
 * Settings.System, Wi-Fi through WifiManager, and mobile data through TelephonyManager or
 * ConnectivityManager. System services are always fetched from the application context, whichever
 * context is passed. Toggles read the current state first and write its opposite. Mobile data is
 * not switched here; the system settings page is opened instead through startSysSettingsPage. An
 * observer added with registerBrightnessObserver stays attached until it is passed to
 * unregisterBrightnessObserver.
 */
package com.pririvo.mvp.ui.hiboard.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pririvo.CleanApplication;
import com.valrinor.filemanager.R;

import java.lang.reflect.Method;

public class PhoneSettingsTool {

    /**
     * Auto becomes manual and anything else becomes automatic, so an unreadable mode setting,
     * which isBrightnessModeAuto reports as false, ends up automatic.
     */
    public static void changeBrightnessMode(Context context) {
        boolean isAuto = isBrightnessModeAuto(context);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                isAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    /**
     * The data state itself is left untouched; the user switches it on the page that opens.
     */
    public static void changeCellularState(Context context) {
        openCellularSettingsPage(context);
    }

    /**
     * Toggles based on isWifiEnabled, so a radio that is still turning on counts as on and gets
     * switched off.
     */
    public static void changeWifiState(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager != null) {
            boolean enabled = isWifiEnabled(context);
            wifiManager.setWifiEnabled(!enabled);
        }
    }

    /**
     * An empty value or "<unknown ssid>" becomes the localized wifi label. Otherwise one leading
     * and one trailing double quote are stripped, so a quoted SSID such as "Home" becomes Home,
     * while an unquoted Home stays as it is.
     */
    public static String checkSsid(String ssid) {
        String result = ssid;
        String default_wifi = CleanApplication.getContext().getString(R.string.wifi);
        if (TextUtils.isEmpty(result) || result.equals("<unknown ssid>")){
            result = default_wifi;
        } else {
            if (result.startsWith("\"")) {
                result = result.substring(1, result.length());
            }
            if (result.endsWith("\"")) {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * 收起通知栏
     */
    public static void collapseStatusBar(Context context) {
        // Calls collapsePanels on the statusbar service through reflection. Any failure, such as
        // the method not existing, is swallowed and nothing happens.
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            if (statusBarManager != null) {
                Method collapse = statusBarManager.getClass().getMethod("collapsePanels");
                collapse.invoke(statusBarManager);
            }
        } catch (Exception ignored) {
        }
    }

    public static int getBrightness(Context context) {
        // Stays 0 when the setting cannot be found, so callers cannot tell a missing value from a
        // real 0.
        int brightValue = 0;
        try {
            brightValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightValue;
    }

    @SuppressLint("WrongConstant")
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context, as
     * startSysSettingsPage does with whatever context it receives.
     */
    public static Intent getSysSettingsIntent(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @SuppressLint("WrongConstant")
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint("WrongConstant")
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns null when there is no WifiManager or the SSID is empty. Both remaining branches go
     * through checkSsid, which turns "<unknown ssid>" into the default label.
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return null;
        }
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        if ("<unknown ssid>".equals(ssid)) {
            return checkSsid(ssid);
        }
        return checkSsid(ssid);
    }

    public static int getWifiState(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        if (wifiManager == null) {
            return WifiManager.WIFI_STATE_UNKNOWN;
        }
        // Any throwable from the service call maps to WIFI_STATE_UNKNOWN, the same value returned
        // when no WifiManager exists.
        try {
            return wifiManager.getWifiState();
        } catch (Throwable e) {
            ;
        }
        return WifiManager.WIFI_STATE_UNKNOWN;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm != null) {
            int simState = tm.getSimState();
            // Every SIM state other than unknown or absent counts as a card being present,
            // including locked states such as PIN required.
            if (simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBrightnessModeAuto(Context context) {
        // Stays false when the mode setting cannot be found.
        boolean isAuto = false;
        try {
            isAuto = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isAuto;
    }

    public static boolean isCellularEnabled(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return false;
        }
        // From API 26 the public isDataEnabled is used. Below that, the TelephonyManager method
        // found by reflection is tried first. The ConnectivityManager route is used only when that
        // method does not exist at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return tm.isDataEnabled();
        }
        try {
            return isCellularEnabledByTmRef(context);
        } catch (NoSuchMethodException e) {
            return isCellularEnabledByCmRef(context);
        }
    }

    public static boolean isCellularEnabledByCmRef(Context context) {
        boolean result = false;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return false;
        }
        // Any reflection or invocation failure leaves the result false.
        try {
            Method method = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
            result = (Boolean) method.invoke(cm);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isCellularEnabledByTmRef(Context context) throws NoSuchMethodException {
        boolean result = false;
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return false;
        }
        try {
            Method method = tm.getClass().getDeclaredMethod("getDataEnabled");
            result = (Boolean) method.invoke(tm);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isWifiEnabled(Context context) {
        int wifiState = getWifiState(context);
        // ENABLING counts as enabled, so Wi-Fi that is still turning on is reported as on.
        return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING;
    }

    public static void openCellularSettingsPage(Context context) {
        // From API 18 the wireless settings screen opens; earlier releases get the data roaming
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startSysSettingsPage(context, Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            startSysSettingsPage(context, Settings.ACTION_DATA_ROAMING_SETTINGS);
        }
    }

    public static void registerBrightnessObserver(Context context, ContentObserver observer) {
        // Watches the SCREEN_BRIGHTNESS uri with notifyForDescendants set to true.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                true, observer);
    }

    public static void setBrightness(Context context, int value) {
        // Writes the value as given with no range check; the float overload below maps a fraction
        // onto it.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    public static void setBrightness(Context context, float percent) {
        // Scales a 0..1 fraction to 0..255 and truncates, so 0.5 gives 127 (127.5 cut down).
        // Values outside 0..1 pass through unclamped.
        int value = (int)(percent * 255);
        setBrightness(context, value);
    }

    public static void startSysSettingsPage(Context context, String action) {
        // Goes through getSysSettingsIntent, so the intent carries the default category and the
        // new-task flag.
        context.startActivity(getSysSettingsIntent(action));
    }

    public static void unregisterBrightnessObserver(Context context, ContentObserver observer) {
        // The context only supplies the resolver; the observer must be the same instance that was
        // registered.
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
