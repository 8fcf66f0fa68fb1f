/*
 * A plain leaf entry whose name, path, icon, size and selection are set directly through fields or
 * setters, with no package of its own. Like CacheFileSelector, it keeps selection as a boolean, so
 * only STATE_CHECKED reads back as checked.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.bean;

import android.graphics.drawable.Drawable;

import com.pririvo.mvp.ui.hiboard.cleaner.view.Parent;

public class SimpleSizeSelector implements SizeSelector {
    public final String name;

    public String path;
    public boolean isSelected;
    public Drawable icon;
    public long size;
    public JunkGroup mParent;

    public SimpleSizeSelector(String name) {
        this.name = name;
    }

    @Override
    public void attachParent(Parent parent) {
        // The parent must be a JunkGroup; any other Parent makes this cast throw
        // ClassCastException.
        mParent = (JunkGroup)parent;
    }

    @Override
    public String filePath() {
        return path;
    }


    @Override
    public Parent getParent() {
        return mParent;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getSelectState() {
        return isSelected ? STATE_CHECKED : STATE_UNCHECKED;
    }

    @Override
    public Drawable icon() {
        return icon;
    }

    @Override
    public boolean multiPart() {
        return false;
    }

    @Override
    public String pkgName() {
        // JunkGroup.removeJunkByPkgName returns early on an empty name, and "" never equals a
        // non-empty one, so that method never removes this entry.
        return "";
    }

    @Override
    public String name() {
        return name;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setSelectState(int state) {
        isSelected = state == STATE_CHECKED;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public long sizeOf() {
        return this.size;
    }
}
