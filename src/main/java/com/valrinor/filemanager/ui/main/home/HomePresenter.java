/*
 * Loads per-category file counts for the home screen, passes them to the attached view, and runs
 * the cleaner request. loadCount chains eleven one-shot observables with concat, so each HomeModel
 * count runs on an io thread only after the previous one completes. Every emitted CountObject is
 * delivered on the main thread to onCountEvent. callApiCleanerMaster shows loading and starts the
 * request through ApiHelper, which reports back to onSuccess or onFailure here because the
 * presenter passed itself as the callback. getAllFilesAndFolders returns the same HomeModel list
 * whose size loadCount reports after fetchAllFiles.
 */
package com.valrinor.filemanager.ui.main.home;

import android.content.Context;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.models.api.CleanerObject;
import com.valrinor.filemanager.network.ApiHelper;
import com.valrinor.filemanager.network.RequestCallback;
import com.valrinor.filemanager.network.TaskType;
import com.valrinor.filemanager.ui.base.BasePresenter;
import com.valrinor.filemanager.ui.main.MainMvp;
import com.valrinor.filemanager.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HomePresenter extends BasePresenter<MainMvp> implements RequestCallback {
    public Context mContext;
    public HomeModel homeModel;
    public ApiHelper mApiHelper;

    /**
     * The base presenter gets null here; the view is read later through getMvpView, and every use
     * below checks it for null because it may not be attached.
     */
    public HomePresenter(Context context) {
        super(null);
        this.mContext = context;
        homeModel = new HomeModel(context);
        mApiHelper = new ApiHelper(this);
    }

    public void loadCount() {

        // The order here is the order in which counts reach the view. concat subscribes to the
        // next source only after the previous one completes, so the image count arrives first and
        // the folder count, which fetches the files, arrives last.
        List<ObservableSource<CountObject>> allVideoCompletable = Arrays.asList(
                getCountImageObservable(),
                getCountAudioObservable(),
                getCountVideoObservable(),
                getCountDocumentObservable(),
                getCountAppObservable(),
                getCountDownloadObservable(),
                getCountCompressObservable(),
                getCountFavoriteObservable(),
                getCountRecycleBinObservable(),
                getCountRecentObservable(),
                getFileAndFolderObservable()
        );

        // Every count query runs on an io thread, one after another, and results move to the main
        // thread. If any source throws, concat stops, the remaining counts are never sent, and the
        // empty onError drops the error.
        Observable.concat(allVideoCompletable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CountObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CountObject _count) {
                        // Counts can arrive after the view has detached, so each one is dropped
                        // rather than calling a null view.
                        if (getMvpView() != null) {
                            getMvpView().onCountEvent(_count);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private Observable<CountObject> getCountDownloadObservable() {
        return Observable.create(e -> {
            // The model query is skipped when the subscriber has already disposed; "file_download"
            // is the key the view receives with this count.
            if (!e.isDisposed()) {
                int count = homeModel.countDownload();
                CountObject countObject = new CountObject("file_download", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    /**
     * Completes without emitting, so concat moves straight on and the view gets no favorite count
     * from this pass.
     */
    private Observable<CountObject> getCountFavoriteObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountCompressObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countCompress();
                CountObject countObject = new CountObject("compress", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountRecycleBinObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countRecycleBin();
                CountObject countObject = new CountObject("recycler_bin", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountAppObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countApp();
                CountObject countObject = new CountObject("app", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountAudioObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countAudio();
                CountObject countObject = new CountObject("audio", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountVideoObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countVideo();
                CountObject countObject = new CountObject("video", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountImageObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countImage();
                CountObject countObject = new CountObject("image", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountDocumentObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countDocument();
                CountObject countObject = new CountObject("document", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getCountRecentObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                int count = homeModel.countRecentFile();
                CountObject countObject = new CountObject("file_recent", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    private Observable<CountObject> getFileAndFolderObservable() {
        return Observable.create(e -> {
            if (!e.isDisposed()) {
                // fetchAllFiles runs first so the size read next is taken after this pass's fetch;
                // the same list is what getAllFilesAndFolders returns.
                homeModel.fetchAllFiles();
                int count = homeModel.getListFileAndFolder().size();
                CountObject countObject = new CountObject("folder", count);
                e.onNext(countObject);
                e.onComplete();
            }

        });
    }

    /**
     * Pairs a category key with its count; loadCount emits the keys image, audio, video, document,
     * app, file_download, compress, recycler_bin, file_recent and folder.
     */
    public static class CountObject {
        public String type;
        public int count;

        public CountObject(String type, int count) {
            this.type = type;
            this.count = count;
        }
    }

    /**
     * Loading is shown only when a view is attached, but the request is sent either way. The
     * spinner is closed in onSuccess or onFailure when the CLEAN_REQUEST reply comes back.
     */
    public void callApiCleanerMaster() {
        if (getMvpView() != null) {
            getMvpView().showLoading();

        }
        mApiHelper.callApiCleanerMaster();
    }


    @Override
    public void onSuccess(TaskType taskType, String response) {
        // Only a non-null parsed result opens the cleaner; loading is closed whenever the view is
        // attached.
        if (taskType.equals(TaskType.CLEAN_REQUEST)) {
            CleanerObject cleanerObject = Utils.parserObject(response, CleanerObject.class);
            if (getMvpView() != null) {
                if (cleanerObject != null) getMvpView().openJunkCleanerMaster(cleanerObject);
                getMvpView().closeLoading();
            }
        }
    }


    @Override
    public void onFailure(TaskType taskType, String message) {
        // Other task types are ignored. The toast uses the stored context, so the message is shown
        // even when no view is attached.
        if (taskType.equals(TaskType.CLEAN_REQUEST)) {
            if (getMvpView() != null) getMvpView().closeLoading();
            CommonUtils.AppUtils.toast(mContext, message);
        }
    }

    /**
     * These getters delegate straight to HomeModel and trigger no loading of their own, so callers
     * see whatever the model holds at call time.
     */
    public List<FileInfo> getAllFilesAndFolders() {
        return homeModel.getListFileAndFolder();
    }

    public List<FileInfo> getListRecentFiles() {
        return homeModel.getListRecentFile();
    }

    public List<String> getListRecentHeader() {
        return homeModel.getListDataHeader();
    }

    public HashMap<String, List<FileInfo>> getListRecentMap() {
        return homeModel.getMapRecentFile();
    }
}
