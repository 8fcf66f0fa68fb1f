/*
 * Serializable model of a folder's child count, with a getter and setter for the public field.
 */
package com.valrinor.filemanager.models.onedrive;

import java.io.Serializable;

public class Folder implements Serializable {
    public int childCount;

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
