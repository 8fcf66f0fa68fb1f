// Stand-in for LFilePicker's ParamEntity (com.leon:lfilepickerlibrary, not served here): the picker's settings,
// passed to LFilePickerActivity as the Serializable extra "param".
package com.leon.lfilepickerlibrary.model;

import java.io.Serializable;

public class ParamEntity implements Serializable {
    private String title;
    private String backgroundColor;
    private boolean mutilyMode = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /** A colour string as Color.parseColor reads it, e.g. "#ff3f51b5"; null keeps the theme's. */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isMutilyMode() {
        return mutilyMode;
    }

    /** true: tick several files and press the select button; false: the first file tapped is returned. */
    public void setMutilyMode(boolean mutilyMode) {
        this.mutilyMode = mutilyMode;
    }
}
