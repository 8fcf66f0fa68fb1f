package com.soldedor.residual;

/**
 * getA is the key matched against storage paths, getB a type number, and getD a comma-separated
 * key list.
 */
public class ResidualInfo {
    public String packageName;
    public int type;
    public String dirs;

    public String getA() {
        return this.packageName;
    }

    public int getB() {
        return this.type;
    }

    public String getD() {
        return this.dirs;
    }

    public void setA(String packageName) {
        this.packageName = packageName;
    }

    public void setB(int type) {
        this.type = type;
    }

    public void setD(String dirs) {
        this.dirs = dirs;
    }
}
