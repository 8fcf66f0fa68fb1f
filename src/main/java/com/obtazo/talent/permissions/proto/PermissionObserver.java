package com.obtazo.talent.permissions.proto;

import java.util.List;

/**
 * 权限申请的返回结果 , 调用者匿名代理，触发加锁真实的权限申请调用者
 * request Permission callback
 * if permission needs run on UI Thread please use ': @UiThread '
 *
 */
public interface PermissionObserver {
    /**
     * PermissionDenied
     * 需要注意：这里并非是在UI线程回调，需要业务方自己控制
     *
     * @param requestCode      请求码
     * @param needGoToSettings 拒绝需要去系统设置界面进行设置
     * @param needReasoning    拒绝需要展示理由
     */
    void onPermissionDenied(int requestCode, List<String> needGoToSettings,
                            List<String> needReasoning);

    /**
     * PermissionGranted
     *
     * @param requestCode 请求码
     * @param granted     权限组
     * @param fully       是否全部满足
     */
    void onPermissionGranted(int requestCode, List<String> granted, boolean fully);
}
