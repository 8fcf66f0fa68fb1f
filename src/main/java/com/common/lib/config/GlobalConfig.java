/*
 * Holds process-wide state in one eagerly created instance: the application context, the app's
 * debuggable flag, a DomainConfig, and a string-keyed map of arbitrary values. init must supply
 * the context; if it has not run, getGlobalContext tries to find the application through
 * reflection. setGlobalConfig writes to the map under its write lock, then calls the change
 * listeners registered for that key with the old and new value. Listeners live in per-key lists
 * guarded by a second read-write lock.
 */
package com.common.lib.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 使用单例模式，全局统一配置，解除任意相互依赖
 */

public final class GlobalConfig {

    public static final String KEY_REFERRER = "global_config_referrer";
    public static final String KEY_FIRST_OPEN_TIME = "global_config_first_open_time";
    public static final String KEY_DEVICE_ID = "global_config_device_id";
    public static final String TAG = "GlobalConfig";

    public static final GlobalConfig sGlobalConfig = new GlobalConfig();

    public Context mApplication;
    /**
     * Set only in initDebug from FLAG_DEBUGGABLE, and false until init succeeds.
     */
    public boolean isDebug;

    public static GlobalConfig getInstance() {
        return sGlobalConfig;
    }

    public DomainConfig mDomainConfig = null;

    /**
     * 配置监听接口
     */
    public interface OnGlobalConfigChangeListener<T> {
        void onChange(String key, T oldValue, T newValue);
    }

    /**
     * Each key maps to a list of listeners in registration order, with no duplicates per key.
     */
    public final Map<String, List<OnGlobalConfigChangeListener>> mListener = new HashMap<>();
    public final ReadWriteLock mListenerLock = new ReentrantReadWriteLock();//读时共享，写时独占，其他线程，不管是写还是读都会阻塞

    public final Map<String, Object> mMap = new HashMap<>();
    public final ReadWriteLock mMapLock = new ReentrantReadWriteLock();//读时共享，写时独占，其他线程，不管是写还是读都会阻塞

    /**
     * Returns null when init never ran and both reflection attempts fail.
     */
    public Context getGlobalContext() {
        if (mApplication == null) {
            Log.e(TAG, "GlobalConfig must be init firstly.");
            Context context = getGlobalContextByReflect();
            if (context != null) {
                init(context);
            }

        }
        return mApplication;
    }

    /**
     * 使用反射获取Context
     */
    private Context getGlobalContextByReflect() {
        // Stays null, so any failure in the attempts below ends in a null return.
        Context context = null;
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            if (activityThreadClass != null) {
                try {
                    // Tries two routes in turn: the static currentApplication, then
                    // currentActivityThread().getApplication(). An exception in the first is
                    // printed and the second is tried.
                    Method method = activityThreadClass.getMethod("currentApplication");
                    method.setAccessible(true);
                    Application application = (Application) method.invoke(null);
                    if (application != null) {
                        return application.getApplicationContext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
                    currentActivityThreadMethod.setAccessible(true);
                    Object currentActivityThread = currentActivityThreadMethod.invoke(null);

                    Method getApplicationMethod = activityThreadClass.getMethod("getApplication");
                    Application application = (Application) getApplicationMethod.invoke(currentActivityThread);
                    if (application != null) {
                        return application.getApplicationContext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Only the first call with a context takes effect; later calls return this unchanged. Because
     * that check comes first, init(null) after a successful init does not throw.
     */
    public GlobalConfig init(Context context) {
        if (this.mApplication != null) {
            return this;
        }
        if (context == null) {
            throw new IllegalArgumentException("The param of context must be not null.");
        }
        // Any non-Application context is replaced by its application context, so the Activity or
        // Service passed in is not the one kept.
        if (context instanceof Application) {
            this.mApplication = context;
        } else {
            this.mApplication = context.getApplicationContext();
        }
        initDebug(this.mApplication);
        // Reached only on the first successful init, after mApplication and isDebug are set.
        InitManager.getInstance().init();
        return this;
    }

    private void initDebug(Context context) {
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDomainConfig(DomainConfig domainConfig) {
        mDomainConfig = domainConfig;
    }

    public DomainConfig getDomainConfig() {
        return mDomainConfig;
    }

    /**
     * Synchronized, so setters run one at a time. An empty key is ignored. A listener is notified
     * on every call, even when the value is unchanged. For example, setting "a" to 1 and then to 2
     * notifies (null, 1) and then (1, 2).
     */
    public synchronized GlobalConfig setGlobalConfig(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }
        mMapLock.writeLock().lock();
        Object oldValue = mMap.put(key, value);
        mMapLock.writeLock().unlock();
        // Runs after the map lock is released, on the caller's thread.
        notify(key, oldValue, value);
        return this;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller assigns
     * the result. A missing key returns null.
     */
    public <T> T getGlobalConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        mMapLock.readLock().lock();
        Object value = mMap.get(key);
        mMapLock.readLock().unlock();
        return (T) value;
    }


    /**
     * @param key      配置的key，为空时不注册
     * @param listener 监听
     */
    public void registerGlobalConfigChangeListener(String key, OnGlobalConfigChangeListener listener) {
        // Ignores an empty key or a null listener.
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        mListenerLock.writeLock().lock();
        List<OnGlobalConfigChangeListener> list;
        if (mListener.containsKey(key)) {
            list = mListener.get(key);
        } else {
            list = new ArrayList<>();
            mListener.put(key, list);
        }
        // contains uses equals, so registering the same listener twice on one key keeps one entry.
        if (!list.contains(listener)) {
            list.add(listener);
        }
        mListenerLock.writeLock().unlock();
    }

    /**
     * 移出指定对象指定字段的监听
     * 仅移出单个监听
     *
     * @param key      配置监听对象
     * @param listener 监听
     */
    public void unregisterGlobalConfigChangeListener(String key, OnGlobalConfigChangeListener listener) {
        if (listener == null) {
            return;
        }
        mListenerLock.writeLock().lock();
        // An empty key removes the listener from every key's list. Lists left empty stay in the
        // map.
        if (TextUtils.isEmpty(key)) {//key为空表示解除所有key值的响应
            for (Map.Entry<String, List<OnGlobalConfigChangeListener>> entry : mListener.entrySet()) {
                entry.getValue().remove(listener);
            }
        } else {
            List<OnGlobalConfigChangeListener> list = mListener.get(key);
            if (list != null) {
                list.remove(listener);
            }
        }
        mListenerLock.writeLock().unlock();
    }

    /**
     * Calls each listener for the key in registration order while holding the listener read lock.
     */
    private void notify(String key, Object oldValue, Object newValue) {
        mListenerLock.readLock().lock();
        List<OnGlobalConfigChangeListener> list = mListener.get(key);
        if (list != null) {
            for (OnGlobalConfigChangeListener entity : list) {
                entity.onChange(key, oldValue, newValue);
            }
        }
        mListenerLock.readLock().unlock();
    }
}
