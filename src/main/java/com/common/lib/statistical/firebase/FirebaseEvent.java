/*
 * Sends analytics events to Firebase Analytics only after a chain of controllers allows them. A
 * lazily created singleton starts FirebaseApp with the global application context. onSendEvent
 * asks the optional default controller first, then each registered controller that claims the
 * event name, and the last claiming controller decides. Allowed events have long string values cut
 * before logging, and purchases take the same path under a fixed event name. Ad revenue and user
 * properties go straight to Firebase Analytics and skip the controllers.
 */
package com.common.lib.statistical.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.config.GlobalConfig;
import com.common.lib.statistical.AbsEventAble;
import com.common.lib.statistical.firebase.extra.DefaultEventController;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firebase的统计单元
 */
public class FirebaseEvent extends AbsEventAble {
    public static final String TAG_LOG = "Statistical_Firebase";
    public Context mApplicationContext;

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static FirebaseEvent getInstance() {
        if(mFirebaseEvent == null) {
            synchronized (FirebaseEvent.class) {
                if(mFirebaseEvent == null) mFirebaseEvent = new FirebaseEvent();
            }
        }
        return mFirebaseEvent;
    }
    public static volatile FirebaseEvent mFirebaseEvent;

    /**
     * Checked in insertion order; adding, removing and iterating all lock this list, so
     * registering a controller cannot disturb a running onSendEvent.
     */
    public final List<EventController> mList = new ArrayList<>();

    /**
     * May be null; it is written without a lock.
     */
    public DefaultEventController mDefaultEventController;

    /**
     * The constructor is public, so it can be called outside getInstance; a null result from
     * initializeApp is only logged, and later analytics calls are still made.
     */
    public FirebaseEvent() {
        mApplicationContext = GlobalConfig.getInstance().getGlobalContext();
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(mApplicationContext);
        if(firebaseApp == null) {
            Log.i("FirebaseEvent", "FirebaseApp initialization unsuccessful");
        } else {
            Log.i("FirebaseEvent", "FirebaseApp initialization successful");
        }
    }

    //region OVERRIDE AbsEventAble
    @Override
    public boolean onSendEvent(Context context, String triggerName, boolean forced, String customValue, Map<String, String> values) {
        // Starts with the default controller's answer, or false without one, so an event that no
        // controller claims is never sent.
        boolean needSend = mDefaultEventController != null
                && mDefaultEventController.needSend(mApplicationContext, triggerName);
        // Trace: default allows, controller A claims and refuses, controller B claims and allows;
        // needSend goes true, false, true, and the event is sent. A controller that does not claim
        // the event leaves the value as it was.
        synchronized (mList) {
            // 以最后一个能控制该事件的控制器结果为准
            for (EventController fe : mList) {
                if(fe != null && fe.needController(mApplicationContext, triggerName)) {
                    if(fe.needSend(mApplicationContext, triggerName)) {
                        // Only list controllers record a first-use time; an event passed by the
                        // default controller alone records nothing.
                        fe.updateFirstUseTime(mApplicationContext, triggerName);
                        needSend = true;
                    } else {
                        needSend = false;
                    }
                }
            }
        }
        if(!needSend) return false;

        // When the caller supplies a map, the custom value entry and the truncation below change
        // that map itself.
        if(values == null) values = new HashMap<>();

         // 传入triggerName对应的customValue
        if(!TextUtils.isEmpty(customValue)) {
            // The custom value is stored under the event name as its parameter key.
            values.put(triggerName, customValue);
        }

        // 检查传入的String是否超过Firebase的字符长度限制
        for (String key : values.keySet()) {
            String value = values.get(key);
            // Values over 99 characters are cut to their first 98: a 150-character value becomes
            // 98 characters, while a 99-character one is kept. Replacing the value of an existing
            // key leaves the key set unchanged, so the loop goes on.
            if(!TextUtils.isEmpty(value) && value.length() > 99) values.put(key, value.substring(0, 98));
        }
        FirebaseAnalytics.getInstance(mApplicationContext).logEvent(triggerName, getEventBundle(values));
        return true;
    }
    //endregion

    //region FUNCTION

    /**
     * logPurchase 付费行为
     */
    @Override
    public void logPurchase(Context context, BigDecimal purchaseAmount, Currency currency) {
        logPurchase(context, getDefaultEventSensitivity(), purchaseAmount, currency);
    }
    /**
     * logPurchase 付费行为
     */
    @Override
    public void logPurchase(Context context, boolean forced, BigDecimal purchaseAmount, Currency currency) {

        HashMap<String, String> values = new HashMap<>();
        values.put("ltv_value", String.valueOf(purchaseAmount.floatValue()));
        // Goes through onSendEvent, so controllers that claim "ltv_event" also govern purchases.
        onSendEvent(context, "ltv_event", forced, null, values);
    }
    //endregion

    //region SETTER

    /**
     * 使用默认控制器，若需要自定义统计进行该控制器独立控制，则使用方法<code>{@link #addEventController(EventController)}</code>
     * @param eventController 一般控制，非单独控制
     */
    public FirebaseEvent setDefaultEventController(DefaultEventController eventController) {
        mDefaultEventController = eventController;
        return this;
    }

    /**
     * 添加单独的Controller进行控制
     * @param eventController 单独统计控制
     */
    public FirebaseEvent addEventController(EventController eventController) {
        synchronized (mList) {
            if(eventController != null) mList.add(eventController);
        }
        return this;
    }

    /**
     * 移除对应的Controller
     * @param eventController 单独统计控制
     */
    public FirebaseEvent removeEventController(EventController eventController) {
        synchronized (mList) {
            if(eventController == null) return this;
            // List.remove deletes only the first match if a controller was added twice.
            mList.remove(eventController);
        }
        return this;
    }

    /**
     *  设置用户的属性值
     */
    public void updateUserProperty(String key, String value) {
        FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, value);
    }

    /**
     *  设置用户的属性值
     */
    public void updateUserPropertys(Context context, Map<String, String> maps) {
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            updateUserProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * @param revenue 收益金额
     * @param currency 货币
     * @param values 具体产品信息
     */
    public void sendUserAdValue(double revenue, String currency, Map<String, String> values) {

        // Logged directly as Firebase's AD_IMPRESSION event, with no controller check.
        Bundle bundle = new Bundle();
        // 设置收益金额
        bundle.putDouble(PARAM_VALUE, revenue);
        // 设置货币
        bundle.putString(PARAM_CURRENCY, currency);

        if(values != null) {
            // 检查传入的String是否超过Firebase的字符长度限制
            for (String key : values.keySet()) {
                String value = values.get(key);
                // Same 98-character cut as in onSendEvent, but applied only to the bundle, so the
                // caller's map stays unchanged.
                if(!TextUtils.isEmpty(value) && value.length() > 99) value = value.substring(0, 98);
                bundle.putString(key, value);
            }
        }
        FirebaseAnalytics.getInstance(mApplicationContext).logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle);
    }


    //endregion

    //region INTERNAL_HELPER
    private Bundle getEventBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
    //endregion


    //region FIREBASE_CONSTANTS
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_CURRENCY = "currency";
    //endregion

    @Override
    public int getType() {
        return 4;
    }

}
