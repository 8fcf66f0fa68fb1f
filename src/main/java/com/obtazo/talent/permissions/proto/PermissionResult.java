package com.obtazo.talent.permissions.proto;

/**
 * 权限请求调用返回
 */
public @interface PermissionResult {

    /**
     * 权限全部通过
     */
    int DISPATCH_RESULT_GRANTED = 0x1;

    /**
     * 表示需要操作
     */
    int DISPATCH_RESULT_DENIED = 0x2;

    /**
     * 用户设置了禁止，需要结合展示引导
     */
    int DISPATCH_RESULT_PERMANENTLY_DENIED = 0x3;

    /**
     * 调用者出现异常
     */
    int DISPATCH_RESULT_ERROR = 0x4;

    /**
     * 调用者生命周期丢失
     */
    int DISPATCH_RESULT_LOST = 0x5;
}
