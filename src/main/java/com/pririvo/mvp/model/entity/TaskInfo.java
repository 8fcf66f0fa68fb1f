package com.pririvo.mvp.model.entity;

import android.graphics.drawable.Drawable;

/**
 * One app that can be stopped. type 0: the app has a running process or service, 1: it is not
 * running now but not in the stopped state either.
 */
public class TaskInfo {
    public String packname;
    public String name;
    public Drawable icon;
    public int type;
    public boolean checked;
    public boolean recommAwake;
    public boolean firstRecommon;

    public TaskInfo(String packname, String name, Drawable icon, int type) {
        this.packname = packname;
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getPackname() {
        return packname;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRecommAwake() {
        return recommAwake;
    }

    public void setRecommAwake(boolean recommAwake) {
        this.recommAwake = recommAwake;
    }

    public boolean isFirstRecommon() {
        return firstRecommon;
    }

    public void setFirstRecommon(boolean firstRecommon) {
        this.firstRecommon = firstRecommon;
    }
}
