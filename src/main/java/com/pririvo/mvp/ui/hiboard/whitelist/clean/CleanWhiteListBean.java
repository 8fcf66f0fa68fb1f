/*
 * Holds a whitelisted app's package name, label and icon as public fields set by the constructor.
 * The getters return them unchanged, and nothing here loads or checks them.
 */
package com.pririvo.mvp.ui.hiboard.whitelist.clean;

import android.graphics.drawable.Drawable;

/**
 * An app kept out of junk cleaning.
 */
public class CleanWhiteListBean {
    public String pkgName;
    public String appName;
    public Drawable drawable;

    public CleanWhiteListBean(String pkgName, String appName, Drawable drawable) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.drawable = drawable;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
