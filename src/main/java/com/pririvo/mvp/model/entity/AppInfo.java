/*
 * Holds a package's name, label and icon drawable, and ranks the package against a list of package
 * names.
 */
package com.pririvo.mvp.model.entity;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppInfo {
    public String appName;
    public String pkgName;
    public Drawable drawable;


    public String getAppName() {
        return appName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Returns 0 when the list contains pkgName, compared by equals, and 1 otherwise, including for
     * a null list. With list [a, b], pkgName b gives 0 and c gives 1, so an ascending sort puts
     * listed packages first.
     */
    public int getpriority(List<String> list) {
        if (list != null) {
            if (list.contains(pkgName)) {
                return 0;
            }
        }

        return 1;

    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
