/*
 * Keeps one shared, eagerly created instance holding the latest big-file list and similar-picture
 * result. Setters are synchronized, but the getters are not. The last value set replaces the
 * earlier one, and a getter returns null until its setter has run.
 */
package com.pririvo.mvp.ui.toolkit;

import com.soldedor.similar.PicSimilarInfo;
import com.pririvo.mvp.model.BigFileModel;

import java.util.List;

/**
 * @描述 几个引导页面可能启动相同功能的扫描，记录各个页面的扫描结果
 */
public class BigFileGuideMan {

    public List<BigFileModel> mBigFiles;
    public PicSimilarInfo picSimilarGuideInfo;
    public static final BigFileGuideMan sGlobalConfig = new BigFileGuideMan();

    public static BigFileGuideMan getInstance() {
        return sGlobalConfig;
    }

    public synchronized void setBigFileModelList(List<BigFileModel> bigFileModels) {
        mBigFiles = bigFileModels;
    }

    public List<BigFileModel> getBigFileModelList() {
        return mBigFiles;
    }

    public PicSimilarInfo getPicSimilarGuideInfo() {
        return picSimilarGuideInfo;
    }

    public synchronized void setPicSimilarGuideInfo(PicSimilarInfo mPicSimilarGuideInfo) {
        this.picSimilarGuideInfo = mPicSimilarGuideInfo;
    }


}
