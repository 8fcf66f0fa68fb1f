/*
 * One cleanable path within a package's cache, extending QueryBean with a description, the path,
 * its size and a deep flag; CacheBean keeps these in its pathBeen list.
 */
package com.soldedor.cache;

public class PathBean extends QueryBean {

    public String cacheJunkDesc = "";
    public String cleanPath = "";
    /**
     * Kept apart from CacheBean.size; neither class adds path sizes into the package total.
     */
    public long size;
    /**
     * The accessors are named isDeep and setDeep, so JavaBeans tooling sees this property as
     * "deep".
     */
    public boolean isDeep;

    public boolean isDeep() {
        return isDeep;
    }

    public void setDeep(boolean deep) {
        isDeep = deep;
    }


    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCacheJunkDesc() {
        return cacheJunkDesc;
    }

    public void setCacheJunkDesc(String cacheJunkDesc) {
        this.cacheJunkDesc = cacheJunkDesc;
    }

    public String getCleanPath() {
        return cleanPath;
    }

    public void setCleanPath(String cleanPath) {
        this.cleanPath = cleanPath;
    }

    @Override
    public String toString() {
        // Leaves out the fields inherited from QueryBean.
        return "PathBean{" +
                "cacheJunkDesc='" + cacheJunkDesc + '\'' +
                ", cleanPath='" + cleanPath + '\'' +
                ", size=" + size +
                ", isDeep=" + isDeep +
                '}';
    }
}
