package com.common.lib.statistical.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Firebase Event 控制器
 */
abstract public class EventController {

    /**
     * SharedPreferences file shared by every controller; it holds one first-use timestamp per key.
     */
    public static final String TAB_NAME = "_statistical_firebase_event_controller";

    /**
     * @param context 用于判断的上下文
     * @param key 第一次使用该功能的统计，使用场景为triggerName，其他自定义使用场景为自定义标识
     * @return 第一次使用该功能的时间，0表示未使用过，开始时间使用<code>System.currentTimeMillis()</code>获取时间戳，未限制时区
     */
    public final long getFirstUseTime(Context context, String key) {
        // An empty key and a key never recorded both give 0, so callers cannot tell them apart.
        return TextUtils.isEmpty(key) ? 0 : context.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    /**
     * 第一次使用该功能，则更新第一次使用该功能的时间
     * @param context 用于判断是否继续执行的上下文
     * @param key 第一次使用该功能的统计，使用场景为triggerName，其他自定义使用场景为自定义标识
     */
    public final void updateFirstUseTime(Context context, String key) {
        if(TextUtils.isEmpty(key)) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
        // Only the first call writes. Later calls keep the original timestamp. apply() writes
        // asynchronously.
        if(sharedPreferences.getLong(key, 0) == 0) {
            sharedPreferences.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }

    /**
     * 能否对 Firebase Event 实施控制
     * @param context 当前进程上下文
     * @param eventName 事件名
     * @return true表示能够对FirebaseEvent进行控制，需要通过<code>{needSend}</code>判定是否能够向后台发送该事件
     */
    public abstract boolean needController(Context context, String eventName);

    /**
     * 对 Firebase Event 进行控制
     * @param context 当前进程上下文
     * @param eventName 事件名
     * @return true表示能够发送到后台，否者false
     */
    public abstract boolean needSend(Context context, String eventName);

}
