/*
 * The single callback that PublishChangeView.notifyObserver calls on each registered listener.
 */
package com.valrinor.filemanager.filemanager.listener;

@Deprecated
public interface OnChangeViewListener {
    void updateListOrGirdView();
}
