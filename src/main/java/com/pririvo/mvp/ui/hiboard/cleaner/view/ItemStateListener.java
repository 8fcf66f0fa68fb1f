package com.pririvo.mvp.ui.hiboard.cleaner.view;

/**
 * Callback interface for listening to changes in the overall state of items in an
 * {@link ExpandableAdapter}.
 */
public interface ItemStateListener {
    /**
     * Called when an item (specifically a group) is being expanded
     *
     * @param positionStart   The starting position at which child elements have been inserted
     * @param itemCount The number of inserted child elements
     */
    void onGroupExpanded(int groupPos, int positionStart, int itemCount);

    /**
     * Called when an item (specifically a group) is being collapsed
     *
     * @param positionStart   The starting position at which child elements have been removed
     * @param itemCount The number of removed child elements
     */
    void onGroupCollapsed(int groupPos, int positionStart, int itemCount);
}
