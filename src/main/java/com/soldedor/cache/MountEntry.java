/*
 * Groups a mount point, a target file and a package name, and renders them in a parenthesised
 * keyword form in which null fields appear as "null".
 */
package com.soldedor.cache;

import java.io.File;

public final class MountEntry {

    public File mountPoint = null;
    public File target = null;
    public String packageName = null;

    public MountEntry(File mountPoint, File target, String packageName) {
        super();

        this.mountPoint = mountPoint;
        this.target = target;
        this.packageName = packageName;
    }

    @Override
    public final String toString() {
        return String.format("(:CMBOX_ENTRY :mount-point %s :target %s :packageName %s)", mountPoint, target, packageName);
    }
}
