package com.valrinor.filemanager.ui.main.internals;

import android.content.Context;
import android.os.AsyncTask;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BasePresenter;
import com.valrinor.filemanager.ui.main.MainMvp;

import java.util.List;

public class InternalPresenter extends BasePresenter<MainMvp> {
    public Context mContext;
    public String mCurrentPath = "";

    public InternalModel internalModel;

    public InternalPresenter(Context context) {
        super(null);
        this.mContext = context;
        internalModel = new InternalModel(context);
    }

    /**
     * Tasks run on the thread pool, so several loads can overlap. doInBackground reads the
     * mCurrentPath field, not this call's path, so it loads whichever path was set most recently.
     * The view gets the model's current list together with the path of this call.
     */
    public void getListFileInternal(String path) {
        mCurrentPath = path;
        new AsyncTask<String, Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The view is null after detachView(), so results that arrive after onDestroyView
                // are dropped.
                if (getMvpView() != null)
                    getMvpView().showLoading();
            }

            @Override
            public Void doInBackground(String... params) {
                if (mCurrentPath != null)
                    internalModel.queryFileInternal(mCurrentPath);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (getMvpView() != null) {
                    getMvpView().refreshList(path, internalModel.getListFiles());
                    getMvpView().closeLoading();
                }
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public List<FileInfo> getListFiles() {
        return internalModel.getListFiles();
    }

    public void setCurrentPath(String mCurrentPath) {
        this.mCurrentPath = mCurrentPath;
    }
}
