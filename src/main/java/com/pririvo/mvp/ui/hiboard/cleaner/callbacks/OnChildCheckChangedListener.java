/*
 * Reports one child entry's check change with its view, positions and state.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.callbacks;

import android.view.View;

public interface OnChildCheckChangedListener
{
    void onChildCheckChanged(View view, boolean isChecked, int groupPos, int childPos, int selectState);
}
