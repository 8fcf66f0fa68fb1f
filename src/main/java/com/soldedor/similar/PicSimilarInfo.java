package com.soldedor.similar;

import java.util.List;

/**
 * One set of similar pictures taken close together: the pictures, the fingerprint they were
 * matched against, and whether the set is selected for deletion.
 */
public class PicSimilarInfo extends SimilarItem {
    public String takenTime;
    public List<PicInfo> mList;
    public long baseFinger;
    public boolean isSelected;

    public PicSimilarInfo(String takenTime, List<PicInfo> list) {
        this.takenTime = takenTime;
        this.mList = list;
    }

    public List<PicInfo> getmList() {
        return mList;
    }

    public void setBaseFinger(long baseFinger) {
        this.baseFinger = baseFinger;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
