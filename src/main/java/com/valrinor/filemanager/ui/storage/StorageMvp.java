/*
 * Marker view type for the storage screen, adding nothing to MvpView.
 */
package com.valrinor.filemanager.ui.storage;

import com.valrinor.filemanager.ui.base.MvpView;

public interface StorageMvp extends MvpView {
}
