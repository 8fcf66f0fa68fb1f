package com.obtazo.talent.permissions.proto;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.obtazo.talent.permissions.Chain;

/**
 * 创建panel面板的接口
 *
 */
public interface PermissionUIFactory {

    /**
     * 请求理由面板key
     *
     * @see #createShowRationPanel
     */
    String KEY_RATIONALE = "key_rationale";

    /**
     * 弹出面板标记一下标题
     *
     * @see #createShowSettingsGuidePanel
     */
    String KEY_TITLE = "key_title";

    /**
     * 按钮的颜色配置，支持按钮
     *
     * @see #createShowSettingsGuidePanel
     */
    String KEY_THEME = "key_theme";


    /**
     * 正面按钮的文案
     *
     * @see #createShowSettingsGuidePanel
     * @see #createShowRationPanel
     */
    String KEY_POSITIVE = "key_positive";

    /**
     * 背面按钮的文案
     *
     * @see #createShowSettingsGuidePanel
     * @see #createShowRationPanel
     */
    String KEY_NEGATIVE = "key_negative";


    /**
     * 创建展示请求权限的理由，有些是需要处理理由，需要附带跳转到系统setting的
     *
     * @param target 附加的activity场景
     * @param config 请求链
     */
    void createShowRationPanel(@NonNull Activity target,
                               @NonNull PermissionDispatcher dispatcher,
                               @NonNull Chain config);

    /**
     * 可以引导操作的面板
     *
     * @param target 附加的activity场景
     * @param config 请求链
     */
    void createShowSettingsGuidePanel(@NonNull Activity target,
                                      @NonNull SettingsBoost boost,
                                      @NonNull Chain config);
}
