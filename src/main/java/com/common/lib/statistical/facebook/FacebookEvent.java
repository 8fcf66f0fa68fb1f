/*
 * Facebook target that turns an event name, an optional single value and an optional string map
 * into a Bundle logged through AppEventsLogger, and forwards purchases to AppEventsLogger's
 * logPurchase. Its shared instance can also register an install-referrer receiver. A broadcast
 * with a non-empty referrer makes it send an "analysis_referrer" event through StatisticalManager.
 * When Firebase is a target, sendSomeEvent adds an EventControllerAlways for that event name to
 * FirebaseEvent just for the duration of the send, then removes it.
 */
package com.common.lib.statistical.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.lib.config.GlobalConfig;
import com.common.lib.statistical.AbsEventAble;
import com.common.lib.statistical.StatisticalManager;
import com.common.lib.statistical.firebase.FirebaseEvent;
import com.common.lib.statistical.firebase.extra.EventControllerAlways;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FacebookEvent extends AbsEventAble {
    /**
     * Created when the class loads and returned by getInstance, so the receiver field below is
     * shared by all callers.
     */
    public static final FacebookEvent mInstance = new FacebookEvent();
    public static final String KEY_AD = "ad";
    public static final String KEY_ADSET = "adset";
    public static final String KEY_CAMPAIGN = "campaign";
    public static final String KEY_URL = "_uri";
    public static final String SP_NAME = "sp_facebook_deeplink";
    public String mFacebookId;
    /**
     * The receiver from the latest referrer call, kept so the next call can unregister it.
     */
    private BroadcastReceiver mReferrerReceiver;

    public void updateUserProperties(Context context, Map<String, String> properties) {

    }

    public void updateUserProperty(String key, String value) {

    }

    /**
     * Copies each entry as a string value. params must be non-null, which onSendEvent checks
     * before calling this.
     */
    private Bundle getEventBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    @Override
    public boolean onSendEvent(Context context, String event, boolean onlyReal, String type,
            Map<String, String> params) {
        Bundle bundle = params == null ? new Bundle() : getEventBundle(params);
        if (!TextUtils.isEmpty(type)) {
            bundle.putString(event, type);
        }
        AppEventsLogger.newLogger(context).logEvent(event, bundle);
        return true;
    }

    @Override
    public int getType() {
        // Reports bit 16 as this target's type.
        return StatisticalManager.TYPE_FACEBOOK;
    }

    @Override
    public void logPurchase(Context context, BigDecimal value, Currency currency) {
        // Uses the inherited getDefaultEventSensitivity() as onlyReal.
        logPurchase(context, getDefaultEventSensitivity(), value, currency);
    }

    @Override
    public void logPurchase(Context context, boolean onlyReal, BigDecimal value, Currency currency) {
        // Creates a fresh AppEventsLogger from the given context on each call and logs the amount
        // in the currency.
        AppEventsLogger.newLogger(context).logPurchase(value, currency);
    }

    /**
     * isAll picks sendAllEvent (EVENT_ALL) over sendEvent with the given mask. Both paths send
     * with onlyReal false and the global context.
     */
    public void sendSomeEvent(boolean isAll, int types, String event, Map<String, String> value) {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        EventControllerAlways concrete = null;
        // when Firebase is a target, let this event pass Firebase's controllers while it is sent
        if (isAll || (types & StatisticalManager.TYPE_FIREBASE) == StatisticalManager.TYPE_FIREBASE) {
            // The filter list holds only this one event name, so only this event is affected.
            List<String> filters = new ArrayList<>();
            filters.add(event);
            concrete = new EventControllerAlways(filters);
            // If adding the controller fails, the error is printed and the send still goes ahead.
            // Removal is attempted afterwards anyway.
            try {
                FirebaseEvent.getInstance().addEventController(concrete);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (isAll) {
            StatisticalManager.getInstance().sendAllEvent(context, false,
                    event, value);
        } else {
            StatisticalManager.getInstance().sendEvent(context, types, false,
                    event, value);
        }
        // Runs after the send in either branch, and only when a controller was created.
        try {
            if (concrete != null) {
                FirebaseEvent.getInstance().removeEventController(concrete);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public String getDeepLink() {
        Context context = GlobalConfig.getInstance().getGlobalContext();
        // Returns the stored uri, or "" when nothing was saved.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(KEY_URL, "");
    }

    public Map<String, String> getDeepLinkParams() {
        // Returns a copy of every entry in the deep-link preferences, so that callers never touch
        // the map returned by getAll.
        Map all = GlobalConfig.getInstance().getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll();
        return all != null ? new HashMap<>(all) : null;
    }

    public void sendAnalysisByDeepLink() {
        sendAnalysisByDeepLinkOrReferrer(true, 0, true, false);
    }

    private void sendAnalysisByDeepLinkOrReferrer(boolean isAll, int types, boolean isDeep, boolean isReferrer) {
        if (isReferrer) {
            Context context = GlobalConfig.getInstance().getGlobalContext();
            // Each call replaces the receiver registered by an earlier call, so one matching
            // broadcast sends the event once.
            if (mReferrerReceiver != null) {
                context.unregisterReceiver(mReferrerReceiver);
                mReferrerReceiver = null;
            }
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        // Only this action is handled, and only when its "referrer" extra is
                        // non-empty. The value is sent as {referrer=<extra>}.
                        if (TextUtils.equals(intent.getAction(), "com.android.vending.INSTALL_REFERRER")) {
                            String referrerStr = intent.getStringExtra("referrer");
                            if (!TextUtils.isEmpty(referrerStr)) {
                                HashMap<String, String> eventValue = new HashMap<>();
                                eventValue.put("referrer", referrerStr);
                                // Uses the isAll and types of the call that registered this
                                // receiver.
                                sendSomeEvent(isAll, types,
                                        "analysis_referrer", eventValue);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.android.vending.INSTALL_REFERRER");
            // Registered on the global context. It stays registered after it fires, until a later
            // referrer call unregisters it.
            context.registerReceiver(broadcastReceiver, filter);
            mReferrerReceiver = broadcastReceiver;
        }
    }

    public void sendAnalysisByDeepLink(int types) {
        sendAnalysisByDeepLinkOrReferrer(false, types, true, false);
    }

    public static final FacebookEvent getInstance() {
        return mInstance;
    }

    /**
     * Stores the id in mFacebookId.
     */
    public void init(String facebookId) {
        mFacebookId = facebookId;
        GlobalConfig.getInstance().getGlobalContext();
    }

    /**
     * Referrer listening for all targets. The int overload below limits the event to the given
     * mask.
     */
    public void sendAnalysisByReferrer() {
        sendAnalysisByDeepLinkOrReferrer(true, 0,
                false, true);
    }

    public void sendAnalysisByReferrer(int types) {
        sendAnalysisByDeepLinkOrReferrer(false, types,
                false, true);
    }
}
