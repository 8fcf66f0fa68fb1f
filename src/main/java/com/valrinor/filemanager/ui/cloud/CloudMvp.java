/*
 * Joins MvpView and CloudFragmentListener into one view type for the cloud screen, adding no
 * members.
 */
package com.valrinor.filemanager.ui.cloud;

import com.valrinor.filemanager.ui.base.MvpView;

public interface CloudMvp extends MvpView, CloudFragmentListener {
}
