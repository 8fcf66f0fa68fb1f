/*
 * Loads a list of FileInfo for one content type and reports progress through a LoadDataListener. A
 * FileModelBuilder collects settings, and buildTo copies them into a subclass, whose command
 * supplies the first page. loadData runs that command on the caller's thread or on AsyncTask's
 * thread pool and moves state from loading to loaded. Subclasses that also implement
 * LoadMoreModule can page further with loadMoreData, which bumps currentPage and hands only the
 * new items to the listener instead of storing them in listFiles.
 */
package com.valrinor.filemanager.ui.base.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.valrinor.filemanager.models.actionfile.FileInfo;

import debug.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFileModel {

    /**
     * Values stored in state and compared by equality in this file.
     */
    public static int STATE_NONE = 0;
    public static int STATE_LOADING = 1;
    public static int STATE_LOADED_DONE = 4;
    public static int STATE_LOADED_CACHED = 2;
    public static int STATE_FAILED = 8;
    /**
     * Blocks loadMoreData and shouldLoadMore when true; buildFromBuilder resets it to false.
     */
    public boolean endData;
    public boolean hasCached;
    public boolean hasLoadMore;

    /**
     * Chooses between the synchronous and the AsyncTask branches of loadData and loadMoreData.
     */
    public boolean isLoadingInBackground;
    //min data
    public Context context;
    public String contentType;
    public String data;
    //status
    public int currentPage = 0;
    public int state;
    //data
    public List<FileInfo> listFiles;
    public LoadDataListener loadDataListener;

    /**
     * Copies every builder setting, keeping the builder's list reference rather than a copy. It
     * also resets paging, so a rebuilt model starts again from page 0.
     */
    public void buildFromBuilder(FileModelBuilder fileModelBuilder) {
        this.context = fileModelBuilder.context;
        this.contentType = fileModelBuilder.contentType;
        this.data = fileModelBuilder.data;
        this.state = fileModelBuilder.state;
        this.listFiles = fileModelBuilder.listFiles;
        this.loadDataListener = fileModelBuilder.loadDataListener;
        this.hasCached = fileModelBuilder.hasCached;
        this.isLoadingInBackground = fileModelBuilder.isLoadInBackground;
        this.hasLoadMore = fileModelBuilder.hasLoadMore;

        this.currentPage = 0;

        this.endData = false;
    }

    public abstract List<FileInfo> command();

    public String getContentType() {
        return contentType;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public String getData() {
        return data;
    }

    /**
     * Ignores path and returns whatever the last load, failure or cache delivery stored.
     */
    public List<FileInfo> getListFiles(String path) {
        return listFiles;
    }


    public int getState() {
        return state;
    }


    @SuppressLint("StaticFieldLeak")
    public void loadData() {
        // On the synchronous path the start, command and completion steps all run on the caller's
        // thread, so a slow command blocks it.
        if (!isLoadingInBackground) {
            onStartLoadingData();
            List<FileInfo> fileInfos = command();
            onLoadedData(fileInfos);
        } else {
            // onPreExecute and onPostExecute run on the main thread and only command runs on the
            // pool, so listener callbacks arrive on the main thread.
            new AsyncTask<Void, Void, List<FileInfo>>() {
                @Override
                public void onPreExecute() {
                    onStartLoadingData();
                }

                @Override
                public List<FileInfo> doInBackground(Void... voids) {
                    return command();
                }

                @Override
                public void onPostExecute(List<FileInfo> fileInfos) {
                    BaseFileModel.this.onLoadedData(fileInfos);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadMoreData() {
        AppLogger.log("check LoadMoreData");
        // Proceeds only when paging is enabled, no load is running, the end has not been reached
        // and the subclass implements LoadMoreModule; shouldLoadMore applies the same test.
        if (this.hasLoadMore && this.state != STATE_LOADING && !endData && this instanceof LoadMoreModule) {
            AppLogger.log("start LoadMoreData");
            // Incremented before fetching so that commandLoadMore sees the page it should load;
            // for example, the first call loads page 1 after the initial page 0.
            currentPage++;
            if (isLoadingInBackground) {
                new AsyncTask<Void, Void, List<FileInfo>>() {
                    @Override
                    public void onPreExecute() {
                        // executeOnExecutor runs onPreExecute immediately on the calling thread,
                        // so any further call hits the guard above with state already LOADING.
                        state = STATE_LOADING;
                    }

                    @Override
                    public List<FileInfo> doInBackground(Void... voids) {
                        return ((LoadMoreModule) BaseFileModel.this).commandLoadMore();
                    }

                    @Override
                    public void onPostExecute(List<FileInfo> fileInfos) {
                        // The extra items go to the listener only; listFiles keeps the first page.
                        state = STATE_LOADED_DONE;
                        loadDataListener.onLoadedMoreData(fileInfos);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                state = STATE_LOADING;
                List<FileInfo> fileInfos = ((LoadMoreModule) this).commandLoadMore();
                // Here the listener runs while state is still LOADING; state becomes DONE only
                // after the callback returns.
                loadDataListener.onLoadedMoreData(fileInfos);
                state = STATE_LOADED_DONE;
            }
        }
    }

    /**
     * Replaces listFiles with the result as-is, null included, before notifying, so the listener
     * reads the new list.
     */
    public void onLoadedData(List<FileInfo> newDatas) {
        state = STATE_LOADED_DONE;
        listFiles = newDatas;
        if (loadDataListener != null) {
            loadDataListener.onLoadedData();
        }
    }

    public void onLoadedDataFail(String message) {
        state = STATE_FAILED;
        // A failure leaves an empty list rather than the previous one, so later reads see no stale
        // items.
        listFiles = new ArrayList<>();
        if (loadDataListener != null) {
            loadDataListener.onLoadedDataFail(message);
        }
    }

    /**
     * Marks the data as cached; a later onLoadedData replaces it with fresh results.
     */
    public void onLoadededDataFromCache(List<FileInfo> newDatas) {
        state = STATE_LOADED_CACHED;
        listFiles = newDatas;
        if (loadDataListener != null) {
            loadDataListener.onLoadededDataFromCache();
        }
    }

    public void onStartLoadingData() {
        state = STATE_LOADING;
        if (loadDataListener != null) {
            loadDataListener.onStartLoadingData();
        }
    }


    public void setData(String data) {
        this.data = data;
    }

    public boolean shouldLoadMore() {
        return hasLoadMore && !endData && state != STATE_LOADING && this instanceof LoadMoreModule;
    }
    public static class FileModelBuilder {
        public final String contentType;
        public final Context context;
        public LoadDataListener loadDataListener;
        public boolean isLoadInBackground;
        public String data;
        public int state;
        public boolean hasCached;
        public boolean hasLoadMore;
        public List<FileInfo> listFiles;

        public FileModelBuilder(Context context, String contentType) {
            this.context = context;
            this.contentType = contentType;

            // By default there is no state yet, the list is empty and every flag is off, so
            // loading runs synchronously with no paging unless these are set; data and the
            // listener stay null.
            this.state = STATE_NONE;
            this.listFiles = new ArrayList<>();
            this.hasCached = false;
            this.isLoadInBackground = false;
            this.hasLoadMore = false;
        }

        public FileModelBuilder addLoadDataListener(LoadDataListener loadDataListener) {
            this.loadDataListener = loadDataListener;
            return this;
        }

        public void buildTo(BaseFileModel fileModel) {
            fileModel.buildFromBuilder(this);
        }

        public FileModelBuilder data(String data) {
            this.data = data;
            return this;
        }

        public FileModelBuilder hasCached(boolean hasCached) {
            this.hasCached = hasCached;
            return this;
        }

        public FileModelBuilder hasLoadMore(boolean hasLoadMore) {
            this.hasLoadMore = hasLoadMore;
            return this;
        }

        public FileModelBuilder isLoadingInBackground(boolean isLoadingInBackground) {
            this.isLoadInBackground = isLoadingInBackground;
            return this;
        }

        public FileModelBuilder listFiles(List<FileInfo> listFiles) {
            this.listFiles = listFiles;
            return this;
        }

        /**
         * Takes a byte that widens into the int state, which is enough for codes up to 8.
         */
        public FileModelBuilder state(byte state) {
            this.state = state;
            return this;
        }

    }
}
