/*
 * Records how far each push got, so that pushes that stopped partway can be reported at the next
 * start. Each stage callback other than onStart and onComplete logs the info and writes its status
 * and code into a private preferences file keyed by the unique id, overwriting the earlier stage.
 * onComplete deletes that entry, so only unfinished pushes stay stored. onStart scans the stored
 * entries and passes each qualifying one to the subclass's onLastPushException, deleting the entry
 * when that returns true.
 */
package com.common.lib.flow.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public abstract class FlowExceptionCallback implements IFlowCallback {


    public static final String TAG = "AmberPushLib";
    /**
     * Always true, so every callback logs at info level.
     */
    public final boolean DEBUG = true;
    public final String ERROR_SPLIT = "__";

    public final String SP_NAME_EXCEPTION = "lib_push_exception";
    /**
     * Must be non-null before any callback runs, since every preferences access goes through it.
     */
    public Context mContext;

    /**
     * Receives the unique id plus the stored status and code of an unfinished push. Returning true
     * removes its entry; returning false keeps it for the next onStart.
     */
    public abstract boolean onLastPushException(String requestId, int state, int code);


    public FlowExceptionCallback(Context context) {
        this.mContext = context;
    }

    private SharedPreferences.Editor getEditor(String name) {
        return getSp(name).edit();
    }

    private SharedPreferences getSp(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    private void removeRequestId(String requestId) {
        SharedPreferences.Editor editor = getEditor(SP_NAME_EXCEPTION);
        // commit() writes synchronously, so the entry is gone before onComplete returns.
        editor.remove(requestId).commit();
    }

    // Stores "status__code" under the push's unique id.
    private void saveProcessPoint(ICallbackInfo info) {
        // A null info writes nothing. For status 6 and code 0, the stored value is "6__0".
        if (info != null) {
            SharedPreferences.Editor editor = getEditor(SP_NAME_EXCEPTION);
            StringBuilder saveTag = new StringBuilder();
            saveTag.append(info.getStatus()).append(ERROR_SPLIT)
                    .append(info.getStatusCode());
            editor.putString(info.getUniqueId(), saveTag.toString()).commit();
        }
    }

    private void showNormalLog(String tag, ICallbackInfo info) {
        if (DEBUG) {
            if (info != null) {
                Log.i(TAG, String.format("------------%s------------\n%s", tag, info.toString()));
            } else {
                Log.i(TAG, String.format("------------%s------------\n%s", tag, "msg is null"));
            }

        }
    }


    @Override
    public void onAction(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onAction", info);
    }

    @Override
    public void onCancel(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onCancel", info);
    }

    @Override
    public void onComplete(ICallbackInfo info) {
        // Unlike the other handlers, this reads info without a null check, so info must be
        // non-null here.
        String requestId = info.getUniqueId();
        removeRequestId(requestId);
        showNormalLog("onComplete", info);
    }

    @Override
    public void onParseFailed(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onParseFailed", info);
    }

    @Override
    public void onParseSuccess(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onParseSuccess", info);
    }

    @Override
    public void onPrepareShowFailed(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onPrepareShowFailed", info);
    }

    @Override
    public void onPrepareShowSuccess(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onPrepareShowSuccess", info);
    }

    @Override
    public void onRequestFailed(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onRequestFailed", info);
    }

    @Override
    public void onRequestStart(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onRequestStart", info);
    }

    @Override
    public void onRequestSuccess(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onRequestSuccess", info);
    }


    @Override
    public void onShowFailed(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onShowFailed", info);
    }

    @Override
    public void onShowSuccess(ICallbackInfo info) {
        saveProcessPoint(info);
        showNormalLog("onShowSuccess", info);
    }

    // Reports pushes whose last saved status stopped before the notification was shown.
    @Override
    public void onStart(ICallbackInfo info) {
        showNormalLog("onStart", info);
        SharedPreferences preferences = getSp(SP_NAME_EXCEPTION);
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> saveInfo : all.entrySet()) {
            // An empty stored value ends the whole scan, leaving any later entries unchecked.
            String state = (String) saveInfo.getValue();
            if (TextUtils.isEmpty(state) || !state.contains("")) {
                break;
            } else {
                // Splitting "6__0" on "__" gives process 6 and errCode 0. A value without the
                // separator fails at index 1; like a non-numeric part, that failure is caught and
                // logged, and it ends the scan.
                String[] stateArray = state.split(ERROR_SPLIT);
                int process = 0;
                int errCode = 0;
                try {
                    process = Integer.valueOf(stateArray[0]);
                    errCode = Integer.valueOf(stateArray[1]);
                    // Only statuses strictly between PUSH_START (0) and SHOW_SUCCESS (8) with a
                    // non-negative code are reported. So "6__0" is passed on, while "8__0" or
                    // "9__0" stays stored untouched.
                    if (process > Status.PUSH_START && process < Status.SHOW_SUCCESS
                            && errCode >= 0) {
                        String requestId = saveInfo.getKey().toString();
                        boolean handlerResult = onLastPushException(requestId, process, errCode);
                        if (handlerResult) {
                            showNormalLog("send exception", info);
                        }
                        if (handlerResult) {
                            getEditor(SP_NAME_EXCEPTION).remove(requestId).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
}
