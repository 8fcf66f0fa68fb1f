/*
 * Maps each DomainType to a pair of release and debug URLs for one named configuration.
 * getDomainUrl returns the debug URL only when this instance's debug mode is on and GlobalConfig
 * reports a debuggable app; otherwise it returns the release URL. The class is abstract, so
 * callers use a subclass that passes in a name.
 */
package com.common.lib.config;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * 域名配置，按类型保存正式域名和测试域名；
 * 调试模式开启且应用可调试时使用测试域名，否则使用正式域名
 */

public abstract class DomainConfig {

    /**
     * Keyed by DomainType. addDomain with a type already present replaces the earlier pair.
     */
    public final Map<Integer, DomainBean> mMap = new HashMap<>();
    public String mName;
    public boolean mIsDebugMode;

    public static class DomainBean {
        public String mDebugConfig;
        public String mReleaseConfig;

        /**
         * A release URL is required and an empty one throws. An empty debug URL falls back to the
         * release URL, so getDebugConfig never returns an empty value for a built bean.
         */
        private DomainBean(String releaseConfig, String debugConfig) {
            if (TextUtils.isEmpty(releaseConfig)) {
                throw new RuntimeException("正式域名不可以为空");
            }
            mReleaseConfig = releaseConfig;
            if (TextUtils.isEmpty(debugConfig)) {
                mDebugConfig = releaseConfig;
            } else {
                mDebugConfig = debugConfig;
            }
        }

        public String getDebugConfig() {
            return mDebugConfig;
        }

        public String getReleaseConfig() {
            return mReleaseConfig;
        }
    }

    /**
     * SOURCE retention means the annotation is only checked by tools at build time; at runtime any
     * int is accepted and simply finds no entry.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DomainType {
        /**
         * 广告配置
         **/
        int DOMAIN_TYPE_AD_CONFIG = 0;
        /**
         * 广告日志
         **/
        int DOMAIN_TYPE_AD_LOG = 1;
        /**
         * 广告统计
         **/
        int DOMAIN_TYPE_AD_AVAZU = 2;
        /**
         * 恢复安装
         **/
        int DOMAIN_TYPE_RECOVERY = 3;
        /**
         * 全局配置
         **/
        int DOMAIN_TYPE_CONFIG = 4;
        /**
         * 推送相关
         **/
        int DOMAIN_TYPE_PUSH = 5;
        /**
         * 天气
         **/
        int DOMAIN_TYPE_WEATHER = 6;
        /**
         * PM2.5
         **/
        int DOMAIN_TYPE_WEATHER_AQI = 7;
        /**
         * 位置
         **/
        int DOMAIN_TYPE_LOCA = 8;
    }

    public DomainConfig(String name) {
        mName = name;
    }

    public final void addDomain(@DomainType int type, String releaseConfig, String debugConfig) {
        mMap.put(type, new DomainBean(releaseConfig, debugConfig));
    }

    public final String getDomainUrl(@DomainType int type) {
        DomainBean bean = mMap.get(type);
        if (bean == null) {
            // An unregistered type yields an empty string rather than null.
            return "";
        }
        // Both flags must be true. For example, setDebugMode(true) in a non-debuggable build still
        // returns the release URL, as does any call made before GlobalConfig.init has set isDebug.
        if (mIsDebugMode && GlobalConfig.getInstance().isDebug()) {
            return bean.getDebugConfig();
        }
        return bean.getReleaseConfig();
    }

    public final String getName() {
        return mName;
    }

    public final boolean isDebugMode() {
        return mIsDebugMode;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public final DomainConfig setDebugMode(boolean debugMode) {
        mIsDebugMode = debugMode;
        return this;
    }
}
