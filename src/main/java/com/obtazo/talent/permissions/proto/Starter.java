package com.obtazo.talent.permissions.proto;

import android.app.Activity;
import android.content.Intent;

/**
 * 跳转系统管理器
 *
 */
public interface Starter {

    /**
     * 获取当前跳转管理器挂载的Activity
     */
    Activity getActivity();

    /**
     * 在当前场景跳转系统setting接口
     */
    void startActivityForResult(Intent intent, int requestCode);
}
