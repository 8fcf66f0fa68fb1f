/*
 * Holds app-level settings for the flow library and is filled through the nested Builder, because
 * the constructor is private. The Builder writes into one FlowConfig created up front, and build
 * returns that same object, so setter calls made after build still change the returned config.
 * TimeController reads getFirstOpenTime through FlowManager to time the first request.
 */
package com.common.lib.flow.config;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FlowConfig {
    /**
     * 版本号
     */
    public int mAppVersionCode;

    /**
     * Defaults to an empty string rather than null, though setReferrer can still store null.
     */
    public String mReferrer = "";

    /**
     * 在app首次安装第一次打开的时间
     */
    public long mFirstOpenTime;

    public Map<String, String> mExtra = new HashMap<>();

    /**
     * Used when setNotificationId is never called.
     */
    public int mNotificationId = 9527;

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getReferrer() {
        return mReferrer;
    }

    public Map<String, String> getExtra() {
        return mExtra;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public static class Builder {
        public FlowConfig mFlowConfig;

        public Builder() {
            mFlowConfig = new FlowConfig();
        }

        public Builder setAppVersionCode(int appVersionCode) {
            mFlowConfig.mAppVersionCode = appVersionCode;
            return this;
        }

        public Builder setFirstOpenTime(long firstOpenTime) {
            mFlowConfig.mFirstOpenTime = firstOpenTime;
            return this;
        }

        public Builder setReferrer(String referrer) {
            mFlowConfig.mReferrer = referrer;
            return this;
        }

        public Builder addExtra(String key, String value) {
            // Drops the pair when the key or value is null or empty; a repeated key replaces the
            // earlier value.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                mFlowConfig.mExtra.put(key, value);
            }
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            mFlowConfig.mNotificationId = notificationId;
            return this;
        }

        public FlowConfig build() {
            return mFlowConfig;
        }
    }

    public long getFirstOpenTime() {
        return mFirstOpenTime;
    }

    private FlowConfig() {
    }
}
