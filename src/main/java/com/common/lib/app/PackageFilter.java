/*
 * Returning true keeps a package in results and lets its events through.
 */
package com.common.lib.app;

import android.content.pm.PackageInfo;

public interface PackageFilter {

    /**
     * 过滤已安装应用信息
     * 接口
     */
    boolean isFilter(String packageName, PackageInfo packageInfo);

}
