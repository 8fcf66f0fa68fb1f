/*
 * Reports a group check change with its position, child count and state.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.callbacks;

public interface OnGroupCheckChangedListener
{
    void onGroupCheckedChanged(int groupPos, int childCnt, int selectState);
}
