/*
 * Mutable pairing of a BigFile with a selection flag. Both fields are public, and the accessors
 * only read or write them.
 */
package com.pririvo.mvp.model;

import com.soldedor.bigfile.BigFile;

public class BigFileModel {

    public BigFile bigFile;

    public boolean isSelected;

    public BigFile getBigFile() {
        return bigFile;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBigFile(BigFile bigFile) {
        this.bigFile = bigFile;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
