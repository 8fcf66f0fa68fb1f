/*
 * Logs an analytics event named by the given string, with that same string also sent as the
 * "subscribe" parameter.
 */
package com.valrinor.filemanager.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackingUtils {

    public static void subscribeEvent(Context context, String subscribe) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("subscribe", subscribe);
        // Because the event name is the value itself, each distinct value shows up as its own
        // event.
        firebaseAnalytics.logEvent(subscribe, params);
    }
}
