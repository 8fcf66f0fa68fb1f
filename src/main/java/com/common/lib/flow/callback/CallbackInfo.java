/*
 * Carries the result of one push-processing stage: a channel id, a unique request id, a status, a
 * numeric code, a message and a Bundle of string extras. The nested Builder sets the identity
 * fields and collects extras through typed setters that route through addExtra. Its build() copies
 * the identity and status fields into the Bundle under fixed keys and returns that same instance.
 * After that, the change and extra methods mutate the object in place and return it for chaining,
 * while extraToMap and toString read the Bundle back as strings.
 */
package com.common.lib.flow.callback;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CallbackInfo implements ICallbackInfo {

    public String channelId;
    public String uniqueId;
    public int status;
    public int code;
    public String msg;
    /**
     * Holds every extra as a string; getExtra hands out this same instance, so edits made by
     * callers change this object.
     */
    public Bundle bundle = new Bundle();

    public static class Builder {
        public CallbackInfo callbackInfo;

        /**
         * Because the constructor is private, this is the way instances are created; code and msg
         * stay 0 and null until set.
         */
        public Builder(String channelId, String requestId, @Status int status) {
            callbackInfo = new CallbackInfo();
            callbackInfo.channelId = channelId;
            callbackInfo.uniqueId = requestId;
            callbackInfo.status = status;
        }

        /**
         * Unlike addExtra, this writes straight to the Bundle with no empty check, so an empty key
         * or value is stored.
         */
        public Builder addExtra2Info(String key, String value) {
            callbackInfo.bundle.putString(key, value);
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so later builder calls still change it.
         * The five keys are written last and overwrite any extra of the same name, and
         * String.valueOf turns a null id or msg into the text "null". These entries are a
         * snapshot: calling changeStatus, changeStatusCode or changeStatusMsg afterwards does not
         * update them.
         */
        public ICallbackInfo build() {
            callbackInfo.bundle.putString("push_id", String.valueOf(callbackInfo.uniqueId));
            callbackInfo.bundle.putString("push_type", String.valueOf(callbackInfo.channelId));
            callbackInfo.bundle.putString("process_status", String.valueOf(callbackInfo.status));
            callbackInfo.bundle.putString("process_code", String.valueOf(callbackInfo.code));
            callbackInfo.bundle.putString("process_msg", String.valueOf(callbackInfo.msg));
            return callbackInfo;
        }

        public Builder setActionTime(String time) {
            // Goes through addExtra, so an empty time is skipped, while a null time becomes the
            // non-empty text "null" and is stored.
            callbackInfo.addExtra(EXTRA_ACTION_TIME, String.valueOf(time));
            return this;
        }

        public Builder setDefaultGp(boolean isDefaultGooglePlay) {
            callbackInfo.addExtra(EXTRA_DEFAULT_GP, String.valueOf(isDefaultGooglePlay));
            return this;
        }

        public Builder setHasGp(boolean isHasGooglePlay) {
            callbackInfo.addExtra(EXTRA_HAS_GP, String.valueOf(isHasGooglePlay));
            return this;
        }

        public Builder setHasIcon(boolean hasIcon) {
            callbackInfo.addExtra(EXTRA_HAS_ICON, String.valueOf(hasIcon));
            return this;
        }

        public Builder setHasImage(boolean hasImage) {
            callbackInfo.addExtra(EXTRA_HAS_IMAGE, String.valueOf(hasImage));
            return this;
        }

        public Builder setIsNotificationEnable(boolean hasPermission) {
            callbackInfo.addExtra(EXTRA_NOTIFICATION_ENABLED, String.valueOf(hasPermission));
            return this;
        }

        public Builder setMsgGId(String gid) {
            callbackInfo.addExtra(EXTRA_MSG_GID, String.valueOf(gid));
            return this;
        }

        public Builder setMsgId(int msgId) {
            callbackInfo.addExtra(EXTRA_MSG_ID, String.valueOf(msgId));
            return this;
        }

        public Builder setNetType(String netType) {
            callbackInfo.addExtra(EXTRA_NET_TYPE, String.valueOf(netType));
            return this;
        }

        public Builder setRetryCount(int RetryCount) {
            callbackInfo.addExtra(EXTRA_RETRY_COUNT, String.valueOf(RetryCount));
            return this;
        }

        public Builder setShowTime(String time) {
            callbackInfo.addExtra(EXTRA_SHOW_TIME, String.valueOf(time));
            return this;
        }

        /**
         * Reaches the Bundle only if called before build(), which copies code into process_code.
         */
        public Builder setStatusCode(int code) {
            callbackInfo.code = code;
            return this;
        }

        public Builder setStatusMsg(String msg) {
            callbackInfo.msg = msg;
            return this;
        }

    }


    private CallbackInfo() {

    }

    @Override
    public ICallbackInfo addExtra(String key, String value) {
        // Drops the pair when either the key or the value is null or empty; for example,
        // addExtra("net", "") leaves the Bundle unchanged.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
        return this;
    }

    @Override
    public ICallbackInfo changeStatus(int status) {
        this.status = status;
        return this;
    }

    @Override
    public ICallbackInfo changeStatusCode(int code) {
        this.code = code;
        return this;
    }

    @Override
    public ICallbackInfo changeStatusMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public boolean containsExtraKey(String key) {
        return bundle.containsKey(key);
    }

    @Override
    public Map<String, String> extraToMap() {
        HashMap<String, String> temp = new HashMap<>();
        Set<String> keySet = bundle.keySet();
        if (keySet == null) {
            return temp;
        }
        // Empty keys are skipped, and each value goes through String.valueOf, so a null value
        // becomes "null". The result is a new HashMap, so editing it does not touch the Bundle.
        for (String k : keySet) {
            if (!TextUtils.isEmpty(k)) {
                temp.put(k, String.valueOf(bundle.get(k)));
            }
        }
        return temp;
    }



    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public Bundle getExtra() {
        return bundle;
    }

    @Override
    public String getExtraValue(String key) {
        return bundle.getString(key);
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getStatusCode() {
        return code;
    }

    @Override
    public String getStatusMsg() {
        return msg;
    }


    @Override
    public String getUniqueId() {
        return uniqueId;
    }


    @Override
    public ICallbackInfo removeExtra(String key) {
        if (bundle.containsKey(key)) {
            bundle.remove(key);
        }
        return this;
    }



    @Override
    public String toString() {
        // Prints one "key : value" line per extra, including the keys written by build(), in
        // HashMap iteration order, which is unspecified.
        StringBuilder sb = new StringBuilder();
        Map<String, String> extraMap = extraToMap();
        if (null == extraMap) {
            return "";
        }
        for (Map.Entry<String, String> extra : extraMap.entrySet()) {
            if (extra == null) {
                continue;
            }
            sb.append(extra.getKey()).append(" : ").append(extra.getValue()).append("\n");
        }
        return sb.toString();
    }


}
