/*
 * Holds one mount record that links a mount point to its target and owning package name. It prints
 * that record as a keyword-tagged text form.
 */
package com.soldedor.cacheforone;

import java.io.File;

/**
 * 一个 mount 条目：挂载点、目标和包名
 */
public final class MountEntry {

    public File mountPoint = null;

    public File target = null;

    public String packageName = null;


    public MountEntry(File mountPoint, File target, String packageName) {
        this.mountPoint = mountPoint;
        this.target = target;
        this.packageName = packageName;
    }

    /**
     * 使用字符串  格式化一下entry
     * @return String
     */
    @Override
    public final String toString() {
        // Any null field prints as "null", as %s does in String.format.
        return String.format(
                "(:CMBOX_ENTRY :mount-point %s :target %s :packageName %s)",
                mountPoint, target, packageName);
    }

}
