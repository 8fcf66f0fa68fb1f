/*
 * Single callback that reports a selection state as a boolean.
 */
package com.valrinor.filemanager.ui.main;

public interface OnLongClickListener {
    void selectItem(boolean isDelete);
}
