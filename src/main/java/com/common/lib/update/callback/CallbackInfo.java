/*
 * Carries one status report for the update and recovery callbacks: a status code, an optional
 * error code and message, and string extras kept in a Bundle. The setters and addExtra return
 * this, so a report can be built in one chained expression. extraToMap and toString read the same
 * Bundle that addExtra and removeExtra change.
 */
package com.common.lib.update.callback;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CallbackInfo {

    /**
     * 开始请求更新
     */
    public static final int STATUS_BEGIN_REQUEST = 1;
    /**
     * 请求更新成功
     */
    public static final int STATUS_REQUEST_SUCCESS = 2;
    /**
     * 请求失败
     */
    public static final int STATUS_REQUEST_FAILED = 3;
    /**
     * 解析成功
     */
    public static final int STATUS_PARSE_SUCCESS = 4;
    /**
     * 解析失败
     */
    public static final int STATUS_PARSE_FAILED = 5;
    /**
     * 显示成功
     */
    public static final int STATUS_SHOW_SUCCESS = 6;
    /**
     * 显示失败（不显示）
     */
    public static final int STATUS_SHOW_FAILED = 7;
    /**
     * 点击取消
     */
    public static final int STATUS_ACTION_CANCEL = 8;
    /**
     * 点击更新
     */
    public static final int STATUS_ACTION_UPDATE = 9;
    /**
     * 点击跳过
     */
    public static final int STATUS_ACTION_SKIP = 10;
    /**
     * 0 is only the field's starting value; the sole constructor overwrites mStatus with its
     * argument. Codes 1 to 10 follow the order of IUpdateCallback's methods.
     */
    public static final int STATUS_NULL = 0;

    /**
     * 显示次数
     */
    public static final String EXTRA_SHOW_COUNT = "show_count";
    /**
     * 请求网络类型
     */
    public static final String EXTRA_NET_TYPE = "net";
    /**
     * 通知权限
     */
    public static final String EXTRA_NOTIFICATION_ENABLED = "has_permission";
    /**
     * 是否有google play
     */
    public static final String EXTRA_HAS_GP = "has_google_play";
    /**
     * 是否默认的google play
     */
    public static final String EXTRA_DEFAULT_GP = "is_google_play_default";

    public int mStatus = STATUS_NULL;
    public int mErrorCode;
    public String mErrorMsg;
    /**
     * getExtra returns this same Bundle, so changes a caller makes through it show up in
     * extraToMap, toString, containsExtraKey and getExtraValue.
     */
    public Bundle mBundle = new Bundle();

    public CallbackInfo(int status) {
        mStatus = status;
    }

    /**
     * 添加额外信息（空的键或值会被忽略）
     *
     * @param key
     * @param value
     * @return
     */
    public CallbackInfo addExtra(String key, String value) {
        // An empty value does not clear a key: addExtra(k, "") leaves any earlier value for k in
        // place, so removeExtra is the way to drop one.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mBundle.putString(key, value);
        }
        return this;
    }

    /**
     * 是否存在某项参数
     *
     * @param key
     * @return
     */
    public boolean containsExtraKey(String key) {
        return mBundle.containsKey(key);
    }

    /**
     * 把Extra中的信息转成Map
     *
     * @return
     */
    public Map<String, String> extraToMap() {
        Map<String, String> map = new HashMap<>();
        Set<String> set = mBundle.keySet();
        if (set == null) {
            return map;
        }
        for (String key : set) {
            if (!TextUtils.isEmpty(key)) {
                Object value = mBundle.get(key);
                // String.valueOf turns a null value into the text "null"; addExtra never stores
                // one, but a caller writing through getExtra can.
                String valueStr = String.valueOf(value);
                map.put(key, valueStr);
            }
        }
        return map;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    /**
     * 获取拓展信息
     *
     * @return
     */
    public Bundle getExtra() {
        return mBundle;
    }

    /**
     * 获取额外信息
     *
     * @param key
     * @return
     */
    public String getExtraValue(String key) {
        // Gives null when the key is absent or holds a value that is not a String.
        return mBundle.getString(key);
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * 删除额外信息
     *
     * @param key
     * @return
     */
    public CallbackInfo removeExtra(String key) {
        if (mBundle.containsKey(key)) {
            mBundle.remove(key);
        }
        return this;
    }

    public CallbackInfo setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public CallbackInfo setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
        return this;
    }

    public CallbackInfo setStatus(int status) {
        mStatus = status;
        return this;
    }

    @Override
    public String toString() {
        // Produces one "key : value" line per extra, e.g. net : wifi followed by a newline, in
        // HashMap order. Status and error fields are not printed, and an empty Bundle gives "".
        StringBuilder sb = new StringBuilder();
        Map<String, String> extraMap = extraToMap();
        if (extraMap == null) {
            return "";
        }
        Set<Map.Entry<String, String>> entrySet = extraMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            if (entry != null) {
                sb.append(entry.getKey()).append(" : ").append(entry.getValue()).append("\n");
            }
        }
        return sb.toString();
    }
}
