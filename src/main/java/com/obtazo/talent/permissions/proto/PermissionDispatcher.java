package com.obtazo.talent.permissions.proto;

import androidx.annotation.NonNull;

import com.obtazo.talent.permissions.Chain;

/**
 * 面板相关的dialog操作入口
 *
 */
public interface PermissionDispatcher {

    /**
     * 如果expose的方法会触发dispatchNext
     */
    void dispatchCancelRequestPermission(@NonNull Chain chain);

    /**
     * 需要重新收集权限详细
     */
    void dispatchRequestPermission(@NonNull Chain chain);
}
