/*
 * Single-method callback that receives the file whose bookmark state should be updated.
 */
package com.valrinor.filemanager.ui.main.favorites;

import com.valrinor.filemanager.models.actionfile.FileInfo;

public interface FavoriteListener {
    void onUpdateBookmark(FileInfo fileSelect);
}
