/*
 * Callback that receives the clicked view and the FileInfo of a child menu item.
 */
package com.valrinor.filemanager.filemanager.listener;

import android.view.View;

import com.valrinor.filemanager.models.actionfile.FileInfo;

public interface OnMenuClickChildListener {
    void onClickChildItem(View view, FileInfo fileInfo);
}
