package com.valrinor.filemanager.ui.main.internals;

import android.content.Context;
import android.os.AsyncTask;

import com.valrinor.filemanager.models.actionfile.FileInfo;
import com.valrinor.filemanager.ui.base.BasePresenter;
import com.valrinor.filemanager.ui.main.MainMvp;

import java.util.ArrayList;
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
     * Tasks run one at a time on the serial executor, in the order they were started. doInBackground
     * loads the path passed to this call.
     * The view gets a copy of the list loaded for this call together with the path of this call.
     */
    public void getListFileInternal(String path) {
        mCurrentPath = path;
        new AsyncTask<String, Void, List<FileInfo>>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The view is null after detachView(), so results that arrive after onDestroyView
                // are dropped.
                if (getMvpView() != null)
                    getMvpView().showLoading();
            }

            @Override
            public List<FileInfo> doInBackground(String... params) {
                if (params[0] != null)
                    internalModel.queryFileInternal(params[0]);
                return new ArrayList<>(internalModel.getListFiles());
            }

            @Override
            public void onPostExecute(List<FileInfo> listFiles) {
                if (getMvpView() != null) {
                    getMvpView().refreshList(path, listFiles);
                    getMvpView().closeLoading();
                }
                super.onPostExecute(listFiles);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, path);
    }

    public List<FileInfo> getListFiles() {
        return internalModel.getListFiles();
    }

    public void setCurrentPath(String mCurrentPath) {
        this.mCurrentPath = mCurrentPath;
    }
}
