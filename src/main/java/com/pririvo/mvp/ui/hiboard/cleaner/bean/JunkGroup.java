/*
 * Holds one category of scan results as a list of SizeSelector children. It keeps two derived
 * values in step with them: totalSize, the bytes currently selected, and mCheckState, the
 * aggregate check state. Selection changes have to go through addJunk, onCheckedChanged,
 * onAppAllCheckChanged or handleAll for totalSize to follow, because setting a child's state
 * directly does not touch it. determineCheckState leaves out composite children, so only leaf
 * entries decide the group state.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.bean;

import android.text.TextUtils;

import com.pririvo.mvp.ui.hiboard.cleaner.view.Group;

import java.util.List;

public final class JunkGroup extends Group<SizeSelector> {
    /**
     * 当前分组总大小
     */
    public long totalSize;

    //是否已经处理
    public boolean isAlready = false;

    //是否选中 0 未选中  1选中  2部分选中
    public int mCheckState = SizeSelector.STATE_UNCHECKED;

    public JunkGroup(String title) {
        super(title);
    }

    /**
     * Uses the same rule as AppCacheSizeSelector.refreshState. The first leaf's state stands
     * unless a later leaf differs, which gives STATE_INDETERMINE. A group with no leaf children
     * yields -1.
     */
    private int determineCheckState() {
        int checkState = -1;
        for (SizeSelector selector: children) {
            if (selector.multiPart()) {
                continue;
            }
            int state = selector.getSelectState();

            if (checkState < 0) { // 第一次
                checkState = state;
                continue;
            }

            if (checkState == state && checkState != SizeSelector.STATE_INDETERMINE) {
                continue;
            }

            return SizeSelector.STATE_INDETERMINE;

        }
        return checkState;
    }

    public void addJunk(SizeSelector sizeSelector) {
        // Only a checked leaf adds to totalSize when inserted, so a checked 200-byte leaf raises
        // the total by 200. A composite adds nothing here.
        if (!sizeSelector.multiPart() && sizeSelector.getSelectState() == SizeSelector.STATE_CHECKED) {
            this.totalSize += sizeSelector.sizeOf();
        }
        addChild(sizeSelector);
    }

    @Override
    public List<SizeSelector> getChildren() {
        return children;
    }

    public boolean getIsAlready() {
        return isAlready;
    }

    public int getSelectState() {
        return mCheckState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void handleAll(boolean selected) {
        long total = 0L;
        for (SizeSelector selector: children) {
            // App entries delegate to their own handleAll. totalSize is replaced, not incremented:
            // it becomes the summed sizes of the other children set here, or 0 when clearing.
            if (selector instanceof AppCacheSizeSelector) {
                ((AppCacheSizeSelector) selector).handleAll(selected);
            } else {
                selector.setSelectState(selected ? SizeSelector.STATE_CHECKED : SizeSelector.STATE_UNCHECKED);
                total += selector.sizeOf();
            }
        }
        totalSize = selected ? total : 0L;
        mCheckState = selected ? SizeSelector.STATE_CHECKED : SizeSelector.STATE_UNCHECKED;
    }

    public boolean hasChecked() {
        // A partly selected group also counts as having a selection.
        return mCheckState != SizeSelector.STATE_UNCHECKED;
    }

    /**
     * 处理App全选事件
     */
    public int onAppAllCheckChanged(SizeSelector selector) {
        // The toggle rule is that only a fully checked entry becomes unchecked. Unchecked and
        // partly checked entries both become checked.
        int selectState = selector.getSelectState();
        boolean isChecked = false;
        if (selectState == SizeSelector.STATE_CHECKED) {
            selector.setSelectState(SizeSelector.STATE_UNCHECKED);
        } else {
            selector.setSelectState(SizeSelector.STATE_CHECKED);
            isChecked = true;
        }

        if (selector instanceof AppCacheSizeSelector) {
            AppCacheSizeSelector appCacheSizeSelector = (AppCacheSizeSelector) selector;
            appCacheSizeSelector.handleAll(isChecked);

            if (isChecked) {
                totalSize += appCacheSizeSelector.sizeOf();
            } else {
                totalSize -= appCacheSizeSelector.sizeOf();
            }
            // Returns how many entries changed: the app itself plus each cache file, so an app
            // with three files gives 4. The group's mCheckState is not refreshed here.
            return appCacheSizeSelector.getChildCount() + 1;
        }
        return 1;
    }

    public void onCheckedChanged(SizeSelector sizeSelector, boolean isChecked) {
        boolean selected = sizeSelector.getSelectState() == SizeSelector.STATE_CHECKED;
        // Returning early when the state already matches stops a repeated call from counting the
        // same size twice. Checking a 500-byte entry twice adds 500 only once.
        if (selected == isChecked) {
            return;
        }
        sizeSelector.setSelectState(isChecked ? SizeSelector.STATE_CHECKED : SizeSelector.STATE_UNCHECKED);
        if (isChecked) {
            this.totalSize += sizeSelector.sizeOf();
        } else {
            this.totalSize -= sizeSelector.sizeOf();
        }

        refreshCheckState();
    }

    public void refreshCheckState() {
        mCheckState = determineCheckState();
    }

    public void removeJunkByPkgName(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Walking backwards lets remove(i) shift later elements without skipping any. totalSize
        // and mCheckState are left as they were.
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).pkgName().equals(pkg)) {
                children.remove(i);
            }
        }
    }

    public int searchChildIndex(SizeSelector selector) {
        // None of the shown selectors override equals, so this lookup matches by identity and
        // returns -1 when the entry is absent.
        return children.indexOf(selector);
    }

    public void setIsAlready(boolean isAlready) {
        this.isAlready = isAlready;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }


}
