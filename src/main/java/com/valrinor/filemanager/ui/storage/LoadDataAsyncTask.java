/*
 * Gathers storage usage for the storage screen. On a worker thread it has each model (images,
 * audio, video, documents, apps) scan its files and reads SD card capacity. Then, on the main
 * thread, it reads internal capacity, fills one StoreObject with per-category and leftover sizes,
 * caches it and hands it to the listener. The models must finish their scans before their totals
 * are read.
 */
package com.valrinor.filemanager.ui.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.valrinor.filemanager.controller.models.apps.AppModel;
import com.valrinor.filemanager.controller.models.audios.AudioModel;
import com.valrinor.filemanager.database.cache.DataCacheCenter;
import com.valrinor.filemanager.models.StoreObject;
import com.valrinor.filemanager.ui.main.documents.DocumentModel;
import com.valrinor.filemanager.ui.main.images.ImageModel;
import com.valrinor.filemanager.ui.main.videos.VideoModel;
import com.valrinor.filemanager.utils.Utils;

public class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {

    public Context mContext;
    public StorageListener mListener;
    public ImageModel imageModel;
    public AudioModel audioModel;
    public VideoModel videoModel;
    public AppModel appModel;
    public DocumentModel documentModel;
    public StoreObject mStoreObject;
    /**
     * SD card capacity and free space in GB, set by getSizeFileSdcard; both stay 0 when no SD card
     * path is found.
     */
    public double totalSdcard;
    public double freeSdcard;
    /**
     * Used SD card space in the unconverted unit of Utils.getTotalMemory, so it can be compared
     * with the category sizes.
     */
    public long totalUsedSdcard;

    public LoadDataAsyncTask(Context mContext, StorageListener listener) {
        this.mContext = mContext;
        mStoreObject = new StoreObject();
        mListener = listener;
        imageModel = new ImageModel(mContext);
        audioModel = new AudioModel(mContext);
        videoModel = new VideoModel(mContext);
        appModel = new AppModel(mContext);
        documentModel = new DocumentModel(mContext);
    }

    /**
     * Runs on the worker thread from doInBackground; a null path leaves all three SD card fields
     * at zero.
     */
    private void getSizeFileSdcard() {
        String sdCardPath = Utils.getPathSDCard(mContext);
        if (sdCardPath != null) {
            totalSdcard = Utils.convertSizeFileToGB(Utils.getTotalMemory(sdCardPath));
            freeSdcard = Utils.convertSizeFileToGB(Utils.getFreeMemory(sdCardPath));
            totalUsedSdcard = Utils.getTotalMemory(sdCardPath) - Utils.getFreeMemory(sdCardPath);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Void doInBackground(Void... params) {
        // Each query fills its model before onPostExecute reads its totals, and doing them here
        // keeps the scans off the main thread.
        imageModel.queryFileImageMedia();
        audioModel.queryFileAudioMedia();
        videoModel.queryFileVideoMedia();
        documentModel.queryFileDocument();
        appModel.queryFileApps();
        getSizeFileSdcard();
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Internal figures come from the path in the EXTERNAL_STORAGE environment variable: GB
        // values for display, an unconverted difference for the leftover sum.
        double totalInternal = Utils.convertSizeFileToGB(Utils.getTotalMemory(System.getenv("EXTERNAL_STORAGE")));
        double freeInternal = Utils.convertSizeFileToGB(Utils.getFreeMemory(System.getenv("EXTERNAL_STORAGE")));
        long totalUsedInternal = Utils.getTotalMemory(System.getenv("EXTERNAL_STORAGE")) - Utils.getFreeMemory(System.getenv("EXTERNAL_STORAGE"));

        if (mStoreObject != null && mListener != null) {
            mStoreObject.totalImageInternal = imageModel.getTotalSizeFileImages();
            mStoreObject.totalVideoInternal = videoModel.getTotalSizeFileVideos();
            mStoreObject.totalAudioInternal = audioModel.getTotalSizeFileAudios();
            mStoreObject.totalDocumentInternal = documentModel.getTotalSizeFileDocument();
            mStoreObject.totalAppInternal = appModel.getTotalSizeFileApk();
            mStoreObject.totalInternal = totalInternal;
            mStoreObject.freeInternal = freeInternal;
            // Others is the used space the five categories don't cover: 40 units used minus 25
            // units of categories leaves 15, and the result goes negative if the categories exceed
            // used space.
            mStoreObject.totalOthersInternal = totalUsedInternal - (mStoreObject.totalImageInternal + mStoreObject.totalAudioInternal + mStoreObject.totalVideoInternal + mStoreObject.totalDocumentInternal + mStoreObject.totalAppInternal);


            mStoreObject.totalImageSdcard = imageModel.getTotalSizeFileImageSdcard();
            mStoreObject.totalAudioSdcard = audioModel.getTotalSizeFileAudioSdcard();
            mStoreObject.totalVideoSdcard = videoModel.getTotalSizeFileVideoSdcard();
            mStoreObject.totalDocumentSdcard = documentModel.getTotalSizeDocumentSdcard();
            mStoreObject.totalAppSdcard = appModel.getTotalSizeFileApkSdcard();
            mStoreObject.totalOthersSdcard = totalUsedSdcard - (mStoreObject.totalImageSdcard + mStoreObject.totalAudioSdcard + mStoreObject.totalVideoSdcard + mStoreObject.totalDocumentSdcard + mStoreObject.totalAppSdcard);
            mStoreObject.totalSdcard = totalSdcard;
            mStoreObject.freeSdcard = freeSdcard;

            // Stored under the key that StoragePresenter.initDataStorage reads, so the next visit
            // can show these values before a new scan ends.
            DataCacheCenter.saveDataStoreCache(mContext, mStoreObject, "PREF_NAME_STORE");

            mListener.setDataForViews(mStoreObject);
        }
        mListener.hideLoading();
    }

}
