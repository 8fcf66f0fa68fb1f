/*
 * Carries one fixed view type number, which is zero when none is given.
 */
package com.obtazo.talent.supports.recycler.entries;

public class HeaderEntryHolder {
    public final int mViewType;
    public HeaderEntryHolder() {
        this(0);
    }
    public HeaderEntryHolder(int viewType) {
        mViewType = viewType;
    }
}
