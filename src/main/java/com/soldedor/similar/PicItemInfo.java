package com.soldedor.similar;

import java.util.ArrayList;

/**
 * A group of pictures whose taken times follow each other closely, opened by its first picture.
 */
public class PicItemInfo {
    public String takenTime;
    public ArrayList<PicInfo> picInfoList;

    public PicItemInfo(String takenTime, ArrayList<PicInfo> picInfoList) {
        this.takenTime = takenTime;
        this.picInfoList = picInfoList;
    }

    public ArrayList<PicInfo> getPicInfoList() {
        return picInfoList;
    }
}
