/*
 * Adds screen-level operations to the file-action callbacks: refreshing, sorting by tag and order,
 * deleting the selection, returning to the root folder and going back.
 */
package com.valrinor.filemanager.ui.main;

import android.view.View;

public interface FragmentListener extends ActionFileListener {
    void onDeleteSelected();

    void pushRootFolder();

    void refreshData();

    void sortByTag(String tag, boolean order);

    void deleteFileSelected();

    void menuActionFileSelected(View view);

    void onBack();
}
