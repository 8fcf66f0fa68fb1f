package com.pririvo.mvp.ui.hiboard.cleaner.view;

import java.util.List;

/**
 * Interface to be implemented on POJOs to be passed to an {@link ExpandableAdapter}
 * as parent elements in the parent-child structure.
 *
 */

public interface Parent<C extends Child> {
    /**
     * Checks whether this parent is expanded
     *
     *
     * @return true if the parent is expanded
     */
    boolean isExpand();

    /**
     * Gets the count of children in this parent
     *
     * @return the count of children
     */
    int getChildCount();

    /**
     * Gets the children of this parent
     *
     * @return the list of children
     */
    List<C> getChildren();

    /**
     * When false, ExpandableAdapter.onGroupClick leaves the expand state as it is; toggleGroup
     * does not check this.
     */
    boolean enable();
}
