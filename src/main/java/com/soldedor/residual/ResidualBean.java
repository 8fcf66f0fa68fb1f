/*
 * Extends ResidualInfo with the description, category, storage path and byte size that
 * ResidualScanTask fills in before emitting an entry. Path starts empty and size at zero until a
 * scan sets them.
 */
package com.soldedor.residual;

public class ResidualBean extends ResidualInfo {
    public String desc;
    public int category;
    public String path;
    public long size;

    public ResidualBean() {
        super();
        this.path = "";
        this.size = 0;
    }

    public int getCategory() {
        return this.category;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Category and the inherited fields are left out of the text.
     */
    @Override
    public String toString() {
        return "ResidualBean{desc=\'" + this.desc + '\'' + ", path=\'" + this.path + '\'' + ", size=" + this.size + '}';
    }
}
