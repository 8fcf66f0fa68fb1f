/*
 * Publisher that keeps OnChangeViewListener observers in an ArrayList and, when notified, calls
 * updateListOrGirdView on each in registration order.
 */
package com.valrinor.filemanager.filemanager.listener;

import java.util.ArrayList;
import java.util.List;

public class PublishChangeView implements ObserverControlChangeView {
    public List<OnChangeViewListener> listObserver = new ArrayList<>();

    @Override
    public void registerObserver(OnChangeViewListener observer) {
        listObserver.add(observer);
    }

    @Override
    public void removeObserver(OnChangeViewListener observer) {
        listObserver.remove(observer);
    }

    @Override
    public void notifyObserver() {
        // An observer added twice is called twice, and removing it drops only one entry; changing
        // the list inside a callback makes this loop throw ConcurrentModificationException.
        for (OnChangeViewListener observer : listObserver) {
            observer.updateListOrGirdView();
        }
    }
}
