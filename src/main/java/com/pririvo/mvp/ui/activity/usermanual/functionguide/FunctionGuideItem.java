/*
 * A mutable pair holding an image resource id and a description text for one guide entry.
 */
package com.pririvo.mvp.ui.activity.usermanual.functionguide;

public class FunctionGuideItem{
    public int imgId;
    public String des;


    public String getDes() {
        return des;
    }

    public int getImgId() {
        return imgId;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
