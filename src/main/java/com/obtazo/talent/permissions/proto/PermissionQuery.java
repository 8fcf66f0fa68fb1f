package com.obtazo.talent.permissions.proto;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 询问当前targett是否具备权限
 *
 */
public interface PermissionQuery {

    /**
     * 返回值表示是否具备权限，true:有、false:没有
     *
     * @param target      目标Target
     * @param permission  当前申请的权限
     * @param requestCode 请求码
     */
    boolean hasPermission(@NonNull Context target, @NonNull String permission, int requestCode);

    /**
     * 是否具备匹配该feature的能力
     *
     * @param target  目标Target
     * @param feature 当前Target请求的模块
     * @return true : 是/false: 否
     */
    boolean matchFeature(@NonNull Context target, @NonNull String feature, int requestCode);
}
