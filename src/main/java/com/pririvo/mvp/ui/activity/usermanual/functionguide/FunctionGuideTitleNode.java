/*
 * Holds one immutable title string for a guide section header.
 */
package com.pririvo.mvp.ui.activity.usermanual.functionguide;

/**
 * 功能指引
 */

public class FunctionGuideTitleNode{
    public String title;

    public FunctionGuideTitleNode(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
