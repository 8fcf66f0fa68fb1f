package com.pririvo.mvp.ui.hiboard.cleaner.bean;

import android.graphics.drawable.Drawable;

import com.pririvo.mvp.ui.hiboard.cleaner.view.Child;

public interface SizeSelector extends Child {
    /**
     * Parents may also hold -1 when they have no leaf children to derive a state from.
     */
    int STATE_UNCHECKED = 0; //存储状态 未选中
    int STATE_CHECKED = 1; //存储状态 已选中
    int STATE_INDETERMINE = 2; //存储状态 部分选中

    String filePath();
    int getSelectState();

    Drawable icon();

    /**
     * @brief 是否为复合对象
     * 一个App里可能包含有朋友圈 头像 聊天记录
     * 三类垃圾进行归类 因此需要作为复合对象进行展示
     */
    boolean multiPart();

    String name();

    String pkgName();

    void setSelectState(int state);

    long sizeOf();
}
