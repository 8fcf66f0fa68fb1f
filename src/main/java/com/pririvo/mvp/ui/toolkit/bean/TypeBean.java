package com.pririvo.mvp.ui.toolkit.bean;

/**
 * One entry of the sort sheet: its label, the type it stands for, and whether it is the chosen one.
 */
public class TypeBean {
    public String name;
    public int type;
    public boolean selected;

    public TypeBean(String name, int type, boolean selected) {
        this.name = name;
        this.type = type;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
