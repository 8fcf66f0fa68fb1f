/*
 * Receives package add, remove and update events from AppsManager. The info passed to onAppRemove
 * may be null.
 */
package com.common.lib.app;

import android.content.pm.PackageInfo;

public abstract class Callback {

    /**
     * 已安装应用信息
     * 回调函数
     */
    public abstract void onAppAdd(String packageName, PackageInfo packageInfo);

    public abstract void onAppRemove(String packageName, PackageInfo packageInfo);

    public abstract void onAppUpdate(String packageName, PackageInfo packageInfo);

}
