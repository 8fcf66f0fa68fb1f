/*
 * Wraps one scanned cache path as a leaf under an AppCacheSizeSelector. It takes its path, label
 * and size from the PathBean and its package from the parent. Selection is kept as a boolean, so
 * setting STATE_INDETERMINE reads back as STATE_UNCHECKED.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.bean;

import android.graphics.drawable.Drawable;

import com.soldedor.cache.PathBean;
import com.pririvo.CleanApplication;
import com.pririvo.mvp.ui.hiboard.cleaner.view.Parent;
import com.valrinor.filemanager.R;

public class CacheFileSelector implements SizeSelector {
    //父亲目录
    public AppCacheSizeSelector mParent;
    public PathBean mBean;
    public boolean isSelected;
    @Override
    public void attachParent(Parent parent) {
        // Parents of any other type are ignored and leave mParent null.
        if (parent instanceof AppCacheSizeSelector) {
            mParent = (AppCacheSizeSelector) parent;
        }
    }

    public CacheFileSelector(PathBean bean){
        mBean = bean;
    }

    @Override
    public String filePath() {
        return mBean.getCleanPath();
    }

    @Override
    public int getSelectState() {
        return isSelected ? STATE_CHECKED : STATE_UNCHECKED;
    }

    @Override
    public Drawable icon() {
        // The icon is looked up from the application resources on each call.
        return CleanApplication.getContext().getResources().getDrawable(R.drawable.ic_app_cache);
    }

    @Override
    public boolean multiPart() {
        return false;
    }

    @Override
    public String name() {
        return mBean.getCacheJunkDesc();
    }

    @Override
    public String pkgName() {
        // This needs an attached parent; while mParent is null it throws NullPointerException.
        return getParent().pkgName();
    }

    @Override
    public void setSelectState(int state) {
        isSelected = state == STATE_CHECKED;
    }

    @Override
    public long sizeOf() {
        return mBean.getSize();
    }

    @Override
    public AppCacheSizeSelector getParent() {
        return mParent;
    }
}
