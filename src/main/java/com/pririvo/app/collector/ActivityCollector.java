package com.pririvo.app.collector;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's living activities: each base activity adds itself in onCreate and removes itself in
 * onDestroy.
 */
public class ActivityCollector {
    private static final Map<Activity, Class<?>> sActivities = new LinkedHashMap<>();

    public static synchronized void addActivity(Activity activity, Class<?> clazz) {
        sActivities.put(activity, clazz);
    }

    public static synchronized void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    public static synchronized boolean isActivityExist(Class<?> clazz) {
        return sActivities.containsValue(clazz);
    }
}
