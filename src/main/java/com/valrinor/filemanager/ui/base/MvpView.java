/*
 * Marker interface for views that a Presenter attaches to.
 */
package com.valrinor.filemanager.ui.base;

public interface MvpView {
}
