/*
 * A plain holder for the name, path and size of one .apk file. The getters and setters only read
 * and write the public fields. Name and path start as empty strings rather than null.
 */
package com.soldedor.filescan;

/**
 * One .apk file found by the junk file scan.
 */
public class ApkBean {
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
