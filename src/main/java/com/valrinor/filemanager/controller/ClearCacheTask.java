/*
 * Deletes a cloud download cache folder off the main thread and then shows a success toast.
 * doInBackground resolves the path from the first argument with Utils.getRootPathDataDownload and
 * deletes it recursively if it exists. onPostExecute then toasts on the UI thread, even when
 * nothing was there to delete.
 */
package com.valrinor.filemanager.controller;

import android.content.Context;
import android.os.AsyncTask;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.utils.Utils;

import java.io.File;

public class ClearCacheTask extends AsyncTask<String, Void, Void> {
    public Context mContext;

    public ClearCacheTask(Context context) {
        mContext = context;
    }

    @Override
    public Void doInBackground(String... strings) {
        // Needs at least one argument; calling execute() with none throws
        // ArrayIndexOutOfBoundsException.
        String linkClouds = strings[0];
        String pathDelete = Utils.getRootPathDataDownload(mContext, linkClouds);
        File file = new File(pathDelete);
        if (file.exists()) {
            FileUtils.deleteRecursive(file);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        CommonUtils.AppUtils.toast(mContext, mContext.getString(R.string.clear_cache_cloud_success));
    }
}
