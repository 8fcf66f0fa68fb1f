/*
 * Models one app's cache entry as a composite node. It sits under a JunkGroup and owns a list of
 * CacheFileSelector leaves, and addCacheFile links each leaf back to it. Its checked state is
 * either pushed down to every leaf by handleAll or rebuilt from the leaves by refreshState. Its
 * size comes only from setTotalSize and is not summed from the leaves.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.bean;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pririvo.mvp.ui.hiboard.cleaner.view.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象app cache大小
 */
public class AppCacheSizeSelector implements SizeSelector, Parent {
    /**
     * Children are kept in insertion order. getChildren returns this same list, so changes made
     * through it change this node.
     */
    public final ArrayList<CacheFileSelector> mPaths = new ArrayList<>();
    public final String appName;
    public final PackageManager mPkgMgr;
    //是否选中 0 未选中  1选中  2部分选中
    public int mCheckState;
    public JunkGroup mParent;
    public String pkg;
    public long mTotalSize;
    public long defaultSize;

    public AppCacheSizeSelector(PackageManager pkgMgr, String name) {
        appName = name;
        mPkgMgr = pkgMgr;
    }

    public void addCacheFile(CacheFileSelector sizeSelector) {
        sizeSelector.attachParent(this);
        mPaths.add(sizeSelector);
    }

    @Override
    public void attachParent(Parent parent) {
        // The parent must be a JunkGroup, or this cast throws ClassCastException.
        mParent = (JunkGroup)parent;
    }

    @Override
    public boolean enable() {
        return true;
    }

    @Override
    public String filePath() {
        return null;
    }

    @Override
    public int getChildCount() {
        return mPaths.size();
    }

    @Override
    public List<CacheFileSelector> getChildren() {
        return mPaths;
    }

    @Override
    public int getSelectState() {
        return mCheckState;
    }

    public void handleAll(boolean isChecked) {
        for (CacheFileSelector selector: mPaths) {
            selector.setSelectState(isChecked ? STATE_CHECKED : STATE_UNCHECKED);
        }
        // Only the check state changes here; mTotalSize keeps whatever setTotalSize last stored.
        mCheckState = isChecked ? STATE_CHECKED : STATE_UNCHECKED;
    }

    @Override
    public Drawable icon() {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        // Any failure from the package manager, such as a package that is not installed, yields
        // null rather than an exception.
        try {
            return mPkgMgr.getApplicationIcon(pkg);
        } catch (Throwable ignore) {

        }

        return null;
    }

    @Override
    public boolean isExpand() {
        return true;
    }

    @Override
    public boolean multiPart() {
        return true;
    }

    @Override
    public String name() {
        return appName;
    }

    @Override
    public String pkgName() {
        return pkg;
    }

    public void refreshState() {
        // Composite children are skipped. The first leaf sets the state, and any later leaf that
        // differs makes it STATE_INDETERMINE, so leaves 1,1 give 1 and leaves 1,0 give 2. With no
        // leaves the loop never assigns, and the state becomes -1.
        int checkState = -1;
        for (SizeSelector selector: mPaths) {
            if (selector.multiPart()) {
                continue;
            }
            int state = selector.getSelectState();
            if (checkState < 0) { // 第一次
                checkState = state;
                continue;
            }

            if (checkState == state && checkState != STATE_INDETERMINE) {
                continue;
            }

            mCheckState = STATE_INDETERMINE;
            return;
        }
        mCheckState = checkState;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    @Override
    public void setSelectState(int state) {
        mCheckState = state;
    }

    public void setTotalSize(long size) {
        mTotalSize = size;
    }

    @Override
    public long sizeOf() {
        return mTotalSize;
    }

    @Override
    public JunkGroup getParent() {
        return mParent;
    }
}
