/*
 * Builds and caches one device identifier for the app. init() runs initDevice() once under a class
 * lock. initDevice() loads every cached part from the SharedPreferences file named by TAB_NAME,
 * then fills gaps in order: Android ID, then a Build-field string, then a generated value.
 * setDeviceId() then turns the first non-empty source, in the priority order of the DEVICE_WAY
 * codes, into "Z" + MD5 hex + way suffix, and writes it back. The volatile static fields are the
 * shared cache that every getter reads first; getValueByTrayDB and checkPermission are standalone
 * helpers over a SQLite table and runtime permissions.
 */
package com.common.lib.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.config.GlobalConfig;

import common.support.logging.util.LogMessageBuilder;

import java.lang.reflect.Method;
import java.security.MessageDigest;

/**
 * 设备id生成帮助类
 */
public class DeviceId {

    public static final String TAG = "DeviceIdLog";

    /**
     * Source codes appended to the id by buildDeviceID; setDeviceId tries the sources in this
     * numeric order, from advertising id (0) to self-generated (5).
     */
    public static final String DEVICE_WAY_ADVERTISINGID = "0";
    public static final String DEVICE_WAY_ANDROID = "1";
    public static final String DEVICE_WAY_TELEPHONY = "2";
    public static final String DEVICE_WAY_COMPOUND = "3";
    public static final String DEVICE_WAY_MAC = "4";
    public static final String DEVICE_WAY_SELF = "5";

    /**
     * Used both as the SharedPreferences file name in initDevice and as the SQLite table name in
     * getValueByTrayDB.
     */
    public static final String TAB_NAME = "_lib_tools_devices";
    /**
     * SharedPreferences keys for each cached source value; KEY_DEVICE_ID holds the final built id.
     */
    public static final String KEY_DEVICE_ADID = "device_id_adId";
    public static final String KEY_DEVICE_ANDROIDID = "device_id_androidId";
    public static final String KEY_DEVICE_TELEPHONYID = "device_id_telephonyId";
    public static final String KEY_DEVICE_COMPOUNDID = "device_id_compoundId";
    public static final String KEY_DEVICE_MACID = "device_id_macId";
    public static final String KEY_DEVICE_SELFID = "device_id_selfId";
    public static final String KEY_DEVICE_ID = "device_id";

    /**
     * 设备唯一id
     */
    public static volatile String DEVICE_ID = null;

    /**
     * 广告id
     */
    public static volatile String DEVICE_ADID = null;

    /**
     * androidid
     */
    public static volatile String DEVICE_ANDROIDID = null;

    /**
     * 电话管理器id
     */
    public static volatile String DEVICE_TELEPHONYID = null;

    /**
     * 从手机硬件信息抽取出来的id
     */
    public static volatile String DEVICE_COMPOUNDID = null;

    /**
     * MAC地址
     */
    public static volatile String DEVICE_MACID = null;

    /*应用自己生成的id*/
    public static volatile String DEVICE_SELFID = null;

    // Z + MD5加密数据（32位） + 类型长度 + 类型

    public static final String DEVICE_START = "Z";

    /**
     * 生成device id
     *
     * @param deviceId 原始device id
     */
    public static String buildDeviceID(String deviceId, String deviceWay) {
        // Empty or null input gives an empty id, which setDeviceId treats as no result and moves
        // on to the next source.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        /*长度*/
        String waySuffix = TextUtils.isEmpty(deviceWay) ? "0" : (deviceWay.length()) + deviceWay + "";
        // The suffix is the way's length followed by the way itself, so way "1" gives "11" and an
        // empty way gives "0"; with way "1" the result is "Z", 32 hex characters and "11", 35
        // characters in all.
        return LogMessageBuilder.begin(DEVICE_START).append(MD5(deviceId)).append(waySuffix).toString();
    }

    /*大写十六进制的MD5，失败时返回null*/
    public static String MD5(String source) {
        // Empty input returns an empty string rather than the digest of zero bytes.
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // getBytes() uses the platform default charset, so non-ASCII input is hashed as
            // encoded by that charset.
            byte[] input = source.getBytes();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input);
            byte[] digest = messageDigest.digest();
            char[] hex = new char[2 * digest.length];
            int k = 0;
            for (byte b : digest) {
                // b is sign-extended to int, but masking after the shift keeps only the high
                // nibble: byte 0xAB becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and & 0xf yields
                // 0xA; the next line yields 0xB.
                hex[k++] = hexDigits[b >>> 4 & 0xf];
                hex[k++] = hexDigits[b & 0xf];
            }
            return new String(hex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkPermission(Context context, String permissionName) {
        // From API 23 the grant is checked through Context.checkSelfPermission, looked up by
        // reflection; any reflection or invocation failure counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method checkSelfPermission = contextClass.getMethod("checkSelfPermission", String.class);
                int result = (Integer) checkSelfPermission.invoke(context, permissionName);
                return (result == PackageManager.PERMISSION_GRANTED);
            } catch (Exception e) {
                return false;
            }
        } else {
            // Before API 23 the PackageManager check against this app's own package name decides
            // the result.
            PackageManager packageManager = context.getPackageManager();
            if (packageManager.checkPermission(permissionName, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        }
    }

    /**
     * 从缓存中获取adID
     */
    public static String getDeviceAdID(Context context) {
        // Each getter returns the cached value when non-empty, otherwise runs init(); init() does
        // nothing once DEVICE_ID is set, so a source that stayed empty (the ad id is only loaded
        // from the cache in this class) comes back empty or null.
        if (!TextUtils.isEmpty(DEVICE_ADID)) {
            return DEVICE_ADID;
        }
        init();
        return DEVICE_ADID;
    }

    /**
     * 从缓存中获取androidID
     */
    public static String getDeviceAndroidID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_ANDROIDID)) {
            return DEVICE_ANDROIDID;
        }
        init();
        return DEVICE_ANDROIDID;
    }

    /**
     * 从缓存中获取组合id
     */
    public static String getDeviceCompoundID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
            return DEVICE_COMPOUNDID;
        }
        init();
        return DEVICE_COMPOUNDID;
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(DEVICE_ID)) {
            return DEVICE_ID;
        }
        // Returns whatever init() leaves in DEVICE_ID, which is empty or null if every source
        // failed or initDevice threw.
        return init();
    }

    /**
     * 从缓存中获取mac地址
     */
    public static String getDeviceMacID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_MACID)) {
            return DEVICE_MACID;
        }
        init();
        return DEVICE_MACID;
    }

    /**
     * 从缓存中获取自定义的id
     */
    public static String getDeviceSelfID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_SELFID)) {
            return DEVICE_SELFID;
        }
        init();
        return DEVICE_SELFID;
    }

    /**
     * 从缓存中获取电话id
     */
    public static String getDeviceTelephonyID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
            return DEVICE_TELEPHONYID;
        }
        init();
        return DEVICE_TELEPHONYID;
    }

    public static String getValueByTrayDB(SQLiteDatabase sqLiteDatabase, String key) {
        String result = null;
        if (sqLiteDatabase == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            // Reads the value column for key from TAB_NAME, limited to one row; returns null when
            // the database is null, no row matches, or the query fails.
            cursor = sqLiteDatabase.query(TAB_NAME, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            //判断是否是表不存在的错误，例如 no such table: _lib_tools_devices
            if (!(!TextUtils.isEmpty(e.toString()) && (!e.toString().contains(TAB_NAME) || !e.toString().contains("no such table")))) {
                try {
                    Log.e(TAG, "读取sqLiteDatabase报错，尝试重新初始化", e);
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TAB_NAME + " (key VARCHAR, value VARCHAR)");
                } catch (Throwable throwable) {
                    Log.e(TAG, "初始化数据表错误", throwable);
                }
            }
            Log.e(TAG, "读取sqLiteDatabase报错", e);
        } finally {
            // Closing runs in finally so the cursor is released on every path, and a close failure
            // is only logged instead of replacing the result.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                Log.e(TAG, "关闭光标错误", e);
            }
        }
        return result;
    }

    public static String init() {
        // Double-checked locking: the unlocked check skips the lock once DEVICE_ID is set, the
        // volatile fields publish values written inside the lock, and the second check stops a
        // thread that waited from running initDevice again.
        if (TextUtils.isEmpty(DEVICE_ID)) {
            synchronized (DeviceId.class) {
                if (TextUtils.isEmpty(DEVICE_ID)) {
                    initDevice();
                }
            }
        }
        return DEVICE_ID;
    }

    public static void initDevice() {
        Context globalContext = GlobalConfig.getInstance().getGlobalContext();
        // This call sits outside the try, so GlobalConfig must already hold the global context
        // before the first id request.
        SharedPreferences sharedPreferences = globalContext.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
        /*
         * 本地获取id，依次尝试
         * 1，AndroidID
         * 2，通过硬件信息生成id
         * 3，通过mac地址生成id
         * 4，通过自生成id*/
        try {
            /*尝试读取SP里面的值*/
            DEVICE_ID = sharedPreferences.getString(KEY_DEVICE_ID, "");
            // Cached values are loaded first so the later steps only fill gaps, and an id stored
            // on an earlier run is reused unchanged.
            DEVICE_ADID = sharedPreferences.getString(KEY_DEVICE_ADID, "");
            DEVICE_ANDROIDID = sharedPreferences.getString(KEY_DEVICE_ANDROIDID, "");
            DEVICE_COMPOUNDID = sharedPreferences.getString(KEY_DEVICE_COMPOUNDID, "");
            DEVICE_MACID = sharedPreferences.getString(KEY_DEVICE_MACID, "");
            DEVICE_SELFID = sharedPreferences.getString(KEY_DEVICE_SELFID, "");
            DEVICE_TELEPHONYID = sharedPreferences.getString(KEY_DEVICE_TELEPHONYID, "");

            // Each step runs only while every higher-priority source is still empty; a cached or
            // fresh Android ID, for example, skips the Build-field, MAC and self-generated steps.
            if (TextUtils.isEmpty(DEVICE_ADID)) {
                /*尝试获取android id*/
                setDeviceInfoAndroid(globalContext, sharedPreferences);
            }

            if (TextUtils.isEmpty(DEVICE_ADID) && TextUtils.isEmpty(DEVICE_ANDROIDID) && TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
                /*尝试从硬件信息中获取*/
                setDeviceInfoCompoundId(globalContext, sharedPreferences);
            }

            if (TextUtils.isEmpty(DEVICE_ADID) && TextUtils.isEmpty(DEVICE_ANDROIDID) && TextUtils.isEmpty(DEVICE_TELEPHONYID) && TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
                /*尝试从MAC地址中获取*/
                setDeviceInfoMAC(globalContext, sharedPreferences);
            }

            // The Build-field string always contains SDK_INT and so is never empty, so this step
            // is reached only when that step ran and threw.
            if (TextUtils.isEmpty(DEVICE_ADID) && TextUtils.isEmpty(DEVICE_ANDROIDID) && TextUtils.isEmpty(DEVICE_TELEPHONYID) && TextUtils.isEmpty(DEVICE_COMPOUNDID) && TextUtils.isEmpty(DEVICE_MACID)) {
                /*尝试自己生成*/
                setDeviceInfoSelf(globalContext, sharedPreferences);
            }

            /*赋值并存储DEVICE_ID*/
            setDeviceId(globalContext, sharedPreferences);
        } catch (Exception e) {
            // Failures are only logged, so DEVICE_ID may stay empty and the next getter call runs
            // initDevice again.
            Log.e(TAG, "获取device_id失败", e);
        }
    }

    /**
     * 尝试获取android id
     */
    public static void setDeviceInfoAndroid(Context context, SharedPreferences sharedPreferences) {
        try {
            // A null or empty Android ID leaves DEVICE_ANDROIDID and its stored value untouched.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                DEVICE_ANDROIDID = androidId;
                sharedPreferences.edit().putString(KEY_DEVICE_ANDROIDID, DEVICE_ANDROIDID).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取硬件信息id
     */
    public static void setDeviceInfoCompoundId(Context context, SharedPreferences sharedPreferences) {
        try {
            // Concatenates Build fields with no separators, Build.ID included twice; the raw
            // string is stored and later hashed by buildDeviceID, and once cached the stored value
            // is used instead of recomputing it.
            String deviceSecret = Build.BRAND +
                    Build.BOARD +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.MANUFACTURER +
                    Build.HARDWARE +
                    Build.MODEL +
                    Build.ID +
                    Build.PRODUCT +
                    Build.ID +
                    Build.VERSION.INCREMENTAL +
                    Build.VERSION.RELEASE +
                    Build.VERSION.SDK_INT +
                    Build.SERIAL +
                    Build.FINGERPRINT;
            if (!TextUtils.isEmpty(deviceSecret)) {
                DEVICE_COMPOUNDID = deviceSecret;
                sharedPreferences.edit().putString(KEY_DEVICE_COMPOUNDID, DEVICE_COMPOUNDID).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取mac地址
     */
    public static void setDeviceInfoMAC(Context context, SharedPreferences sharedPreferences) {
        // 不读取MAC地址，DEVICE_MACID 仅来自缓存
    }

    /**
     * 生成自己的id
     */
    public static void setDeviceInfoSelf(Context context, SharedPreferences sharedPreferences) {
        // Package name plus wall-clock milliseconds and nanoTime; the value is stored so later
        // runs reuse it instead of generating a new one.
        String id = LogMessageBuilder.begin(context == null ? "" : context.getPackageName()).append(System.currentTimeMillis()).append("").append(System.nanoTime()).toString();
        DEVICE_SELFID = id;
        sharedPreferences.edit().putString(KEY_DEVICE_SELFID, id).apply();
    }

    /**
     * 设置设备信息的唯一id
     *
     * @param context context
     */
    public static void setDeviceId(Context context, SharedPreferences sharedPreferences) {
        // Z + 32位MD5 + 类型长度 + 类型
        if (TextUtils.isEmpty(DEVICE_ID)) {
            // Only an empty DEVICE_ID is rebuilt, and the first non-empty source wins: with no ad
            // id and Android ID "abc", the id becomes "Z" + MD5("abc") + "11".
            if (!TextUtils.isEmpty(DEVICE_ADID)) {
                /*优先使用ad id*/
                DEVICE_ID = buildDeviceID(DEVICE_ADID, DEVICE_WAY_ADVERTISINGID);
            }
            if (TextUtils.isEmpty(DEVICE_ID)) {
                /*尝试获取android 的id */
                if (!TextUtils.isEmpty(DEVICE_ANDROIDID)) {
                    DEVICE_ID = buildDeviceID(DEVICE_ANDROIDID, DEVICE_WAY_ANDROID);
                }
            }
            if (TextUtils.isEmpty(DEVICE_ID)) {
                /*尝试获取电话的id*/
                if (!TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
                    DEVICE_ID = buildDeviceID(DEVICE_TELEPHONYID, DEVICE_WAY_TELEPHONY);
                }
            }
            if (TextUtils.isEmpty(DEVICE_ID)) {
                /*尝试获取组合id*/
                if (!TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
                    DEVICE_ID = buildDeviceID(DEVICE_COMPOUNDID, DEVICE_WAY_COMPOUND);
                }
            }
            if (TextUtils.isEmpty(DEVICE_ID)) {
                /*尝试获取mac的id*/
                if (!TextUtils.isEmpty(DEVICE_MACID)) {
                    DEVICE_ID = buildDeviceID(DEVICE_MACID, DEVICE_WAY_MAC);
                }
            }
            if (TextUtils.isEmpty(DEVICE_ID)) {
                /*尝试使用自生成的id*/
                if (!TextUtils.isEmpty(DEVICE_SELFID)) {
                    // If no source is set, DEVICE_ID stays empty, and that empty value is still
                    // written to the cache below.
                    DEVICE_ID = buildDeviceID(DEVICE_SELFID, DEVICE_WAY_SELF);
                }
            }
        }
        /*存储DEVICE_ID*/
        sharedPreferences.edit().putString(KEY_DEVICE_ID, DEVICE_ID).apply();
    }

}
