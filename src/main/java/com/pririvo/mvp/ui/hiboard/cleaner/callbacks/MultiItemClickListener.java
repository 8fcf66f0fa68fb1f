/*
 * Receives list events: a check change at a group and child position with its state, and a long
 * press on an entry.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.callbacks;

import android.view.View;

import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;

public interface MultiItemClickListener {
    void onCheckedChanged(View view, int groupPos, int childPos, int state);

    void onLongItemClickListener(JunkGroup junkGroup, SizeSelector child);
}
