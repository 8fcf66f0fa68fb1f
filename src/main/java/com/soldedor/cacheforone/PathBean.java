/*
 * A QueryBean rule extended with the path to clean, a description, a size and a deep flag; its
 * inherited specialCharactor is the regular expression that PathMatcher.matchesPath tests names
 * against.
 */
package com.soldedor.cacheforone;

public class PathBean extends QueryBean {
    public String  cacheJunkDesc = "";
    public String cleanPath = "";
    /**
     * Separate from CacheBeanForOne.size; nothing here adds one into the other.
     */
    public long  size;
    public boolean isDeep;

    public PathBean() {
    }

    public String getCacheJunkDesc() {
        return this.cacheJunkDesc;
    }

    public String getCleanPath() {
        return this.cleanPath;
    }

    public long getSize() {
        return this.size;
    }

    public boolean isDeep() {
        return this.isDeep;
    }

    public void setCacheJunkDesc(String cacheJunkDesc) {
        this.cacheJunkDesc = cacheJunkDesc;
    }

    public void setCleanPath(String cleanPath) {
        this.cleanPath = cleanPath;
    }

    public void setDeep(boolean isDeep) {
        this.isDeep = isDeep;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // Leaves out every field inherited from QueryBean.
        return "PathBean{cacheJunkDesc='" + this.cacheJunkDesc + '\'' + ", cleanPath='" + this.cleanPath + '\'' + ", size=" + this.size + ", isDeep=" + this.isDeep + '}';
    }
}
