package com.obtazo.talent.permissions.proto;

import androidx.annotation.NonNull;

import com.obtazo.talent.permissions.Chain;

/**
 * 系统设置面板
 *
 */
public interface SettingsBoost {

    /**
     * go setting activity的入口，包含了一些调用前的校验以及很多场景分析，这里不是最终权限的调用者
     */
    void goSettingsPage(@NonNull Chain chain);

    /**
     * finish this settings boost
     */
    void finishSettingsBoost(@NonNull Chain chain);
}
