/*
 * Base class for one analytics backend. Subclasses report their bit type and do the actual sending
 * in onSendEvent, while this class owns a shared base parameter map and a default sensitivity
 * flag. Every sendEvent overload snapshots the base map under the object lock, optionally merges
 * caller parameters on top, and passes the result to sendEventInner. sendEventInner calls
 * onSendEvent and logs whether it reported success. isNeedSend lets a caller holding a bitmask of
 * backend types check whether this backend is among them.
 */
package com.common.lib.statistical;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 第三方统计库抽象接口,统一的为统计接口,提交暴露接口给外部使用
 */
public abstract class AbsEventAble {

    // 统计发送类型 Umeng 记录友盟统计类型
    private static final int TYPE_UMENG = 1;
    // 统计发送类型 Firebase 记录Firebase类型
    private static final int TYPE_FIREBASE = 4;
    // 统计发送类型 Amazon 记录Amazon类型
    private static final int TYPE_AMAZON = 8;
    // 统计发送类型 Facebook 记录Facebook类型
    private static final int TYPE_FACEBOOK = 16;
    // 统计发送类型 记录自建服务器类型
    private static final int TYPE_OWN_SERVER = 32;
    // 统计发送类型 Ecs 记录Ecs服务器类型
    private static final int TYPE_ECS = 64;

    /**
     * Base parameters merged into events. The synchronized add and delete methods write it, and
     * the sendEvent overloads copy it under the same lock.
     */
    public Map<String, String> mMaps = new HashMap<>();
    /**
     * Used by the overloads that take no event_sensitivity argument.
     */
    public boolean mIsSensitivity = true; //默认所有的事件都是敏感的

    /**
     * @param type 统计类型,Umeng Firebase ...
     * @return 是否需要发送
     */
    public final boolean isNeedSend(int type) {
        // True when every bit of this backend's type is set in the mask. A Firebase backend (4)
        // passes for mask 5, since 4 & 5 = 4, and fails for mask 1.
        return getType() == (getType() & type) ;//目标的type是否被包含
    }

    /**
     * 返回当前统计库的类型
     *
     * @return
     */
    public abstract int getType();

    /**
     * 发送统计,Name -> 统计名称   extra -> 统计的额外参数说明
     *                          map 是附加参数 是业务相关的属性
     * 第三方库的统计实现类需要实现此接口做真正的统计
     *
     * @param extra
     * @param map
     * @return 是否已经发送成功
     */
    public abstract boolean onSendEvent(Context context, String name, boolean event_sensitivity, String extra, Map<String, String> map);


    public abstract void logPurchase(Context context, BigDecimal value, Currency currency);
    public abstract void logPurchase(Context context, boolean event_sensitivity, BigDecimal value, Currency currency);

    /**
     * 默认传递 true 对外暴露接口
     * @param context
     * @param name
     */
    public final void sendEvent(Context context, String name) {
        sendEvent(context, name, true);
    }

    /** 对外暴露接口
     *
     * @param context 上下文
     * @param name 打点的名字
     */
    @Deprecated
    public final void sendEvent(Context context, String name, boolean useBaseMap) {
        // When useBaseMap is false, a null map is sent rather than an empty one, and
        // sendEventInner then logs without a map part.
        HashMap<String, String> map = null;
        if(useBaseMap) {
            synchronized (this) {
                map = new HashMap<>(mMaps);//创建新的map，防止单个统计中的mMaps被修改
            }
        }
        sendEventInner(context, name, getDefaultEventSensitivity(), null, map);
    }

    /** 方便个别事件敏感操作
     *
     * @param context
     * @param name 打点的名字
     * @param event_sensitivity 当前事件是否敏感
     */
    public final void sendEvent(Context context, boolean event_sensitivity, String name) {
        HashMap<String, String> map = null;
        synchronized (this) {
            // Unlike the useBaseMap overloads, an empty base map yields null here instead of an
            // empty copy.
            if(!mMaps.isEmpty()) {
                map = new HashMap<>(mMaps);
            }
        }
        sendEventInner(context, name, event_sensitivity, null, map);
    }

    /** 方便额外参数统计使用
     *
     * @param context
     * @param name 打点的名字
     * @param extra 统计的额外参数说明
     */
    public final void sendEvent(Context context, String name, String extra) {
        sendEvent(context, name, extra, true);
    }

    @Deprecated
    public final void sendEvent(Context context, String name, String extra, boolean useBaseMap) {
        HashMap<String, String> map = null;
        if(useBaseMap) {
            synchronized (this) {
                map = new HashMap<>(mMaps);//创建新的map，防止单个统计中的mMaps被修改
            }
        }
        sendEventInner(context, name, getDefaultEventSensitivity(), extra, map);
    }

    /**
     *
     * @param context
     * @param event_sensitivity 当前事件是否敏感
     * @param name 打点的名字
     * @param extra 统计的额外参数说明
     */
    public final void sendEvent(Context context, boolean event_sensitivity, String name, String extra) {
        HashMap<String, String> map = null;
        synchronized (this) {
            if(!mMaps.isEmpty()) {
                map = new HashMap<>(mMaps);//创建新的map，防止单个统计中的mMaps被修改
            }
        }
        sendEventInner(context, name, event_sensitivity, extra, map);
    }

    /**
     * 方便额外参数统计使用
     * @param context
     * @param name 打点的名字
     * @param map 业务相关的属性
     */
    public final void sendEvent(Context context, String name, Map<String, String> map) {
        sendEvent(context, name, map, true);
    }

    @Deprecated
    public final void sendEvent(Context context, String name, Map<String, String> map, boolean useBaseMap) {
        HashMap<String, String> map_ = null;
        if(useBaseMap) {
            synchronized (this) {
                map_ = new HashMap<>(mMaps);
            }
        }else {
            map_ = new HashMap<>();//不使用统一设置的参数
        }
        // putAll runs after the base copy, so a caller value replaces a base value with the same
        // key. With base params off, caller entries still go out in a fresh map.
        if(map != null) {
            map_.putAll(map);
        }
        sendEventInner(context, name, getDefaultEventSensitivity(), null, map_);
    }

    /**
     *
     * @param context
     * @param event_sensitivity 当前事件是否敏感
     * @param name 打点的名字
     * @param map 业务相关的属性
     */
    public final void sendEvent(Context context, boolean event_sensitivity, String name, Map<String, String> map) {
        HashMap<String, String> map_;
        synchronized (this) {
            // Always copies the base map, even when it is empty, so the map passed on is never
            // null.
            map_ = new HashMap<>(mMaps);
        }
        if(map != null) {
            map_.putAll(map);
        }
        sendEventInner(context, name, event_sensitivity, null, map_);
    }

    private void sendEventInner(Context context, String name, boolean event_sensitivity, String extra, Map<String, String> map) {
        // The success flag only picks the log prefix; nothing is retried or returned to the
        // caller.
        boolean isSendSuccess = onSendEvent(context, name, event_sensitivity, extra, map);
        if(map == null) {
            Log.d("lib_statistical_tag", (isSendSuccess ? "Send   :: " : "UnSend :: ") + getTypeName() + "=Name:" + name);
        }else {
            Log.d("lib_statistical_tag", (isSendSuccess ? "Send   :: " : "UnSend :: ") + getTypeName() + "=Name:" + name + " map:" + map.toString());
        }
    }

    private String getTypeName() {
        String result = "unknown";
        // Matches exact single-type values only, so a combined type such as 5 logs as unknown.
        switch (getType()) {
            case TYPE_UMENG:
                result = "Umeng";
                break;
            case TYPE_FIREBASE:
                result = "Firebase";
                break;
            case TYPE_FACEBOOK:
                result = "Facebook";
                break;
            case TYPE_OWN_SERVER:
                result = "Acme";
                break;
            case TYPE_ECS:
                result = "Ecs";
                break;
            case TYPE_AMAZON:
                result = "Amazon";
                break;
        }
        return result;
    }

    public final boolean getDefaultEventSensitivity() {
        return  mIsSensitivity;
    }

    public final void setDefaultEventSensitivity(boolean event_sensitivity) {
        if(mIsSensitivity != event_sensitivity) {
            mIsSensitivity = event_sensitivity;
        }
    }

    //保持同一个 Map 对象,线程同步锁保证
    public final synchronized void addBaseMap(Map<String, String> map) {
        // Each entry goes through addBaseMap(key, value), so null or empty keys are skipped. The
        // object lock is reentrant, so the nested synchronized call does not block. A null map
        // throws NullPointerException.
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for(Map.Entry<String, String> entry : entrySet) {
            addBaseMap(entry.getKey(), entry.getValue());
        }
    }

    public final synchronized void addBaseMap(String key, String value) {
        if(!TextUtils.isEmpty(key)) {
            mMaps.put(key, value);
        }
    }

    public final synchronized void deleteBaseMap(String key) {
        if(mMaps.containsKey(key)) {
            mMaps.remove(key);
        }
    }

}
