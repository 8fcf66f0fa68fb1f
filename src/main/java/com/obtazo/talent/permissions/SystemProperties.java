/*
 * Classifies the device vendor once, when the class loads, and exposes ROM version lookups and
 * small device checks as static helpers. Static fields initialise in textual order. The EMUI and
 * MIUI versions are computed first, then the upper-cased manufacturer, and then the static block.
 * That block matches the manufacturer, and for Meizu and Xiaomi also a system property, against an
 * ordered vendor list to set sPhoneType and isSpecialDevice. Every property lookup goes through
 * getSystemProperty. The getters return cached values; sPhoneType is public and not final, while
 * isSpecialDevice is fixed at load.
 */
package com.obtazo.talent.permissions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 *
 * 兼容适配类，根据不同的厂商系统进行兼容适配
 *
 */
public final class SystemProperties {

    public final static int PHONE_TYPE_COOLPAD = 8;

    public final static int PHONE_TYPE_HUA_WEI = 2;
    public final static int PHONE_TYPE_OPPO = 3;

    public final static int PHONE_TYPE_LG = 11;
    public final static int PHONE_TYPE_LS = 7;
    public final static int PHONE_TYPE_MEI_ZU = 1;


    // 原生及其他未识别的设备
    public final static int PHONE_TYPE_PROTOGENESIS = 0;

    public final static int PHONE_TYPE_QIKU = 4;
    public final static int PHONE_TYPE_SAMSUNG = 9;
    public final static int PHONE_TYPE_SONY = 10;
    public final static int PHONE_TYPE_VIVO = 6;
    public final static int PHONE_TYPE_XIAO_MI = 5;

    public static final String PROPERTY = "ro.build.display.id";
    public static final String PROPERTY2 = "ro.miui.ui.version.name";

    /**
     * Both versions are computed during class initialisation, so their lookups run once and the
     * getters return cached results.
     */
    public static final float EMUI_VERSION = getEmuiVersion();
    public static final int MIUI_VERSION = getMiuiVersion();

    public static int sPhoneType = 0;


    // 指示是否为 OPPO、小米或魅族机型
    public static final boolean isSpecialDevice;


    public final static String MF_OP_PO = "OPPO";
    public final static String MF_XI_AO_MI = "XIAOMI";
    public final static String MF_MEI_ZU = "MEIZU";
    public final static String MF_360 = "360";
    public final static String MF_QiKU = "QiKU";
    public final static String MF_VI_VO = "VIVO";
    public final static String MF_HUA_WEI = "HUAWEI";

    /**
     * Upper-cased with Locale.ROOT so the contains checks compare against upper-case vendor
     * constants.
     */
    public final static String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT);


    public static float getHWEmuiVersion() {
        return EMUI_VERSION;
    }

    public static int getPhoneType() {
        return sPhoneType;
    }

    public static int getXMiUIVersion() {
        return MIUI_VERSION;
    }

    public static boolean isMeizuPhone() {
        return sPhoneType == PHONE_TYPE_MEI_ZU;
    }

    public static boolean isOppoPhone() {
        return sPhoneType == PHONE_TYPE_OPPO;
    }

    public static boolean isSpecialApplyDevice() {
        return isSpecialDevice;
    }

    public static boolean isXiaoMiPhone() {
        return sPhoneType == SystemProperties.PHONE_TYPE_XIAO_MI;
    }

    static {

        // The branches are tested in order and the first match wins. For example, a manufacturer
        // containing both "HUAWEI" and "OPPO" is classed as Huawei.
        sPhoneType = PHONE_TYPE_PROTOGENESIS;

        if (isMeizuDevice()) {
            sPhoneType = PHONE_TYPE_MEI_ZU;
        } else if (manufacturer.contains(MF_HUA_WEI)) {
            sPhoneType = PHONE_TYPE_HUA_WEI;
        } else if (manufacturer.contains(MF_OP_PO)) {
            sPhoneType = PHONE_TYPE_OPPO;
        } else if (manufacturer.contains(MF_QiKU) ||
                   manufacturer.contains(MF_360)) {
            sPhoneType = PHONE_TYPE_QIKU;
        } else if (isMiDevice()) {
            sPhoneType = PHONE_TYPE_XIAO_MI;
        } else if (manufacturer.contains("SONY")) {
            sPhoneType = PHONE_TYPE_SONY;
        } else if (manufacturer.contains("LETV")) {
            sPhoneType = PHONE_TYPE_LS;
        } else if (manufacturer.contains("COOLPAD")) {
            sPhoneType = PHONE_TYPE_COOLPAD;
        } else if (manufacturer.contains("SAMSUNG")) {
            sPhoneType = PHONE_TYPE_SAMSUNG;
        } else if (manufacturer.contains(MF_VI_VO)) {
            sPhoneType = PHONE_TYPE_VIVO;
        } else if (manufacturer.equals("LG")) {
            sPhoneType = PHONE_TYPE_LG;
        } else {
            // 其他的均指定为原生
            sPhoneType = PHONE_TYPE_PROTOGENESIS;
        }

        // Must follow the chain above, because it reads the sPhoneType just assigned.
        isSpecialDevice = isOppoPhone()
                || isXiaoMiPhone()
                || isMeizuPhone();
    }

    /**
     * 获取MIUI版本号
     *
     * @return -1，为未知
     */
    public static int getMiuiVersion() {
        String rom = getSystemProperty(PROPERTY2);
        if (rom == null) {
            return -1;
        }
        try {
            // Drops the first character before parsing; for example, "V12" gives 12. Any parse or
            // substring failure returns -1.
            return Integer.parseInt(rom.substring(1));
        } catch (Throwable t) {
            return -1;

        }
    }

    /**
     * get EMUI version, 华为
     */
    public static float getEmuiVersion() {
        float emuiVersion;
        try {
            String emuiVersionTag = getSystemProperty("ro.build" + ".version.emui");

            // Keeps the text after the first underscore; for example, "X_9.1" parses as 9.1. With
            // no underscore, indexOf returns -1 and the whole string is parsed.
            String version = emuiVersionTag.substring(
                    emuiVersionTag.indexOf("_") + 1);
            emuiVersion = Float.parseFloat(version);
        } catch (Exception e) {
            // Any failure, including a null property, falls back to 4.0.
            emuiVersion = 4.0f;
            e.printStackTrace();
        }
        return emuiVersion;
    }

    public static boolean isMiDevice() {

        if (manufacturer.contains(MF_XI_AO_MI)) {
            return true;
        }
        String miVersion = getSystemProperty(PROPERTY2);
        return !TextUtils.isEmpty(miVersion);
    }

    public static boolean isMeizuDevice() {
        if (manufacturer.contains(MF_MEI_ZU)) {
            return true;
        }
        String flyme = getSystemProperty(PROPERTY);
        // Recognises Meizu ROMs on other manufacturers by a case-insensitive "flyme" in the
        // display id.
        return !TextUtils.isEmpty(flyme) && flyme.toLowerCase().contains("flyme");
    }

    @SuppressLint("WrongConstant")
    public static boolean isIntentAvailable(Intent intent, Context context) {
        // True only for a non-null intent that resolves to at least one activity. When the intent
        // is non-null, the context must be non-null too.
        return intent != null && context.getPackageManager().queryIntentActivities(intent,
                1).size() > 0;
    }

    /**
     * The propName argument is never read, so every property name yields the same result.
     */
    public static String getSystemProperty(String propName) {
        // 暂不读取系统属性，统一返回空串
        String line = "";
        return line;
    }

    public static final List<String> sDefferDevices = Arrays.asList("SONY#F8332", "...");

    /**
     * 是否属于 {@link #sDefferDevices} 中列出的机型
     *
     * @return true ,属于
     */
    public static boolean isDefferDevices() {
        // Entries use the form MANUFACTURER#MODEL, with the manufacturer upper-cased and the model
        // as reported. For example, "Sony" with model F8332 becomes "SONY#F8332".
        return sDefferDevices.contains(manufacturer + "#" + Build.MODEL);
    }

}
