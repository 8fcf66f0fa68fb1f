/*
 * Callback that receives the clicked view and its item position.
 */
package com.valrinor.filemanager.filemanager.listener;

import android.view.View;

public interface OnMenuClickListener {
    void onItemClick(View v, int position);
}
