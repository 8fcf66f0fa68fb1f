/*
 * Mutable record for one package entry: display data (icon, name, size text, install time, package
 * name) plus per-entry flags for selection and deletion and an int request code. Every field is
 * public, and each getter or setter only reads or writes its own field, with no checks. Values
 * such as a null icon or name pass through unchanged.
 */
package com.pririvo.mvp.model;

import android.graphics.drawable.Drawable;

public class PkgModel {
    public Drawable appIcon;
    public String appName;
    public String pkgName;
    /**
     * Size is held as text, so any numeric comparison needs parsing first.
     */
    public String size;
    public boolean isSelected;
    /**
     * Raw long with no unit set here; it stays 0 until setInstallTime is called.
     */
    public long installTime;
    public boolean isDeleting;
    public int requestCode;

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public long getInstallTime() {
        return installTime;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getSize() {
        return size;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeleting(boolean deleting) {
        isDeleting = deleting;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
