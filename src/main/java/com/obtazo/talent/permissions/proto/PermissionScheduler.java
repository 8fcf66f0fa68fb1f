package com.obtazo.talent.permissions.proto;

import androidx.annotation.NonNull;

import com.obtazo.talent.permissions.Request;

/**
 * 权限调度，以独立Target为单位，因为不同的Target对应不同的解释
 */
public interface PermissionScheduler<Target> {

    /**
     * 调度申请权限
     *
     * @param request 请求信息
     */
    void scheduleRequestPermission(@NonNull Target target, @NonNull Request request);
}
