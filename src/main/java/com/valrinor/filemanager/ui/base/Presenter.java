/*
 * Presenter contract: attach a view, and detach it later.
 */
package com.valrinor.filemanager.ui.base;

public interface Presenter<V extends MvpView> {

    void attachView(V mvpView);

    void detachView();
}
