/*
 * Carries one matched file's name, absolute path and byte length from the scan thread to
 * onProgressUpdate.
 */
package com.soldedor.filescan;

public final class FileBean {
    public String name = "";
    public String path = "";
    public long size = 0L;

    @Override
    public final String toString() {
        return "FileBean{name='" + this.name + '\'' + ", path='" + this.path + '\'' + ", size=" + this.size + '}';
    }
}
