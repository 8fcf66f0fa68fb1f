package com.pririvo.mvp.ui.hiboard.cleaner.view;

/**
 * Group.addChild calls attachParent before storing the child, so getParent is set on every added
 * child.
 */
public interface Child {
    /**
     * attach a parent to this child
     * @param parent child's parent
     */
    void attachParent(Parent parent);

    /**
     * get this child's parent
     * @return child's parent
     */
    Parent getParent();
}
