package com.valrinor.filemanager.ui.base;

/**
 * Holds the attached view; getMvpView() is null before attachView and after detachView.
 */
public class BasePresenter<V extends MvpView> implements Presenter<V> {
    private V mMvpView;

    public BasePresenter(V mvpView) {
        mMvpView = mvpView;
    }

    @Override
    public void attachView(V mvpView) {
        mMvpView = mvpView;
    }

    @Override
    public void detachView() {
        mMvpView = null;
    }

    public V getMvpView() {
        return mMvpView;
    }
}
