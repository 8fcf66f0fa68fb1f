/*
 * Starts storage loading: initDataStorage first shows the cached StoreObject, then both methods
 * launch a LoadDataAsyncTask reporting to the same listener.
 */
package com.valrinor.filemanager.ui.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.valrinor.filemanager.database.cache.DataCacheCenter;
import com.valrinor.filemanager.models.StoreObject;
import com.valrinor.filemanager.ui.base.BasePresenter;

public class StoragePresenter extends BasePresenter<StorageMvp> {

    public Context mContext;
    public StorageListener mListener;

    public StoragePresenter(Context context, StorageListener listener) {
        super(null);
        mContext = context;
        mListener = listener;
    }

    public void initDataStorage() {
        StoreObject storeObject = DataCacheCenter.getStoreObjectFromCache(mContext, "PREF_NAME_STORE");
        mListener.showLoading();
        mListener.setDataForViews(storeObject);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
        // serially.
        new LoadDataAsyncTask(mContext, mListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshDataStorage() {
        mListener.showLoading();
        new LoadDataAsyncTask(mContext, mListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
