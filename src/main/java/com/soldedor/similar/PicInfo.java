/*
 * Holds one media-store image as PicLoader reads it: its path, added and taken times, row id and
 * byte size. It also carries the average-hash fingerprint and the best and selected flags that
 * SimilarScanTask sets.
 */
package com.soldedor.similar;

public class PicInfo extends SimilarItem {
    /**
     * False until SimilarScanTask.computeFingerprint stores a fingerprint;
     * computeMissingFingerprints only works on pictures where it is still false.
     */
    public boolean ALREADY_CACULATE;
    public boolean isBest;
    /**
     * Stays zero until a fingerprint is computed.
     */
    public long mFingerPrint;
    public boolean isSelected;
    public String mCreatTime;
    public String mPath;
    public String mTakenTime;
    /**
     * Used as the image id when SimilarScanTask asks the media store for a thumbnail.
     */
    public long mID;
    public long size;

    /**
     * The empty-string defaults are overwritten at once, so a null argument leaves the field null.
     * mCreatTime receives the date_added value in PicLoader.
     */
    public PicInfo(String path, String creatTime, String takenTime, long id, long size) {
        super();
        this.mCreatTime = "";
        this.mPath = "";
        this.mTakenTime = "";
        this.isSelected = false;
        this.mPath = path;
        this.mCreatTime = creatTime;
        this.mTakenTime = takenTime;
        this.mID = id;
        this.size = size;
    }

    public String getCreatTime() {
        return this.mCreatTime;
    }

    public boolean getFingerState() {
        return this.ALREADY_CACULATE;
    }

    public String getPath() {
        return this.mPath;
    }

    public long getSize() {
        return this.size;
    }

    public String getTakenTime() {
        return this.mTakenTime;
    }

    public long getmFingerPrint() {
        return this.mFingerPrint;
    }

    public long getmID() {
        return this.mID;
    }

    public boolean isBest() {
        return this.isBest;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setBest(boolean best) {
        this.isBest = best;
    }

    public void setCreatTime(String creatTime) {
        this.mCreatTime = creatTime;
    }

    public void setFingerState(boolean finger) {
        this.ALREADY_CACULATE = finger;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTakenTime(String takenTime) {
        this.mTakenTime = takenTime;
    }

    public void setmFingerPrint(long fingerPrint) {
        this.mFingerPrint = fingerPrint;
    }

    public void setmID(long id) {
        this.mID = id;
    }
}
