package com.obtazo.talent.permissions.proto;

import android.content.Context;

import com.obtazo.talent.permissions.Chain;

/**
 * 独立控制某个功能mode到某个Target的请求调度
 *
 */
public interface FeaturePermissionScheduler {

    /**
     * 调度请求权限
     *
     * @param starter 跳转管理
     */
    void scheduleRequestPermission(Starter starter,
                                   Chain chain, int requestCode)
            throws IllegalAccessException, NoSuchFieldException;

    /**
     * 是否具备匹配该feature的能力
     *
     * @param target  目标Target
     * @param feature 当前Target请求的模块
     * @return true : 是/false: 否
     */
    boolean matchFeature(Context target, String feature);
}
