package com.pririvo.mvp.ui.hiboard.cleaner.view;

import android.view.View;

/**
 * Callback interface for listening to clicks on group items.
 */
public interface OnGroupClickListener {

    /**
     * Called when a group item has been clicked.
     *
     * @param flatPos       The flat list position of the item that was clicked.
     * @param groupPos The group position of the item that was clicked.
     */
    boolean onGroupClick(View view, int flatPos, int groupPos);
}
