/*
 * Pairs an app's MD5 and package name with a LegitState. It is a plain mutable holder with no
 * checks, so any field may be null.
 */
package com.zalrovex.data;

public class AppLegit {

    public String md5;
    public String pkgName;
    public LegitState legitState;

    /**
     * Stores the three values exactly as passed.
     */
    public AppLegit(String md5, String pkgName, LegitState legitState) {
        this.md5 = md5;
        this.pkgName = pkgName;
        this.legitState = legitState;
    }

    public LegitState getLegitState() {
        return legitState;
    }

    public String getMd5() {
        return md5;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setLegitState(LegitState legitState) {
        this.legitState = legitState;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
