/*
 * Contract to register, remove and notify OnChangeViewListener callbacks.
 */
package com.valrinor.filemanager.filemanager.listener;

public interface ObserverControlChangeView {
    void registerObserver(OnChangeViewListener observer);
    void removeObserver(OnChangeViewListener observer);
    void notifyObserver();
}
