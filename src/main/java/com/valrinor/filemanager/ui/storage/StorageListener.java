/*
 * Callbacks the presenter and loading task use to toggle progress and display storage data.
 */
package com.valrinor.filemanager.ui.storage;

import com.valrinor.filemanager.models.StoreObject;

public interface StorageListener {
    void showLoading();
    void hideLoading();
    void setDataForViews(StoreObject storeObject);
}
