package com.soldedor.ad;

/**
 * One non-empty ad folder found by the ad scan; name is the rule title or its localized name.
 */
public class AdvBean {
    public String name = "";
    public String path = "";
    public long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
