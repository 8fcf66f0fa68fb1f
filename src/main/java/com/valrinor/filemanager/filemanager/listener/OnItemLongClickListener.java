package com.valrinor.filemanager.filemanager.listener;

import android.view.View;

/**
 * Receives the long-pressed view together with the item position.
 */
public interface OnItemLongClickListener {
    /*
     * Hàm xử lý sự kiện click item lâu
     */
    void onLongClick(View v, int position);
}
