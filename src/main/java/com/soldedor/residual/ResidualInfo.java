package com.soldedor.residual;

/**
 * packageName is the key matched against storage paths, type a type number, and dirs a
 * comma-separated key list.
 */
public class ResidualInfo {
    public String packageName;
    public int type;
    public String dirs;

    public String getPackageName() {
        return this.packageName;
    }

    public int getType() {
        return this.type;
    }

    public String getDirs() {
        return this.dirs;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDirs(String dirs) {
        this.dirs = dirs;
    }
}
