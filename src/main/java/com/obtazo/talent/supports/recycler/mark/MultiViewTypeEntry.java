package com.obtazo.talent.supports.recycler.mark;

/**
 * Implemented by items that report their own view type, so the adapter does not have to work it
 * out.
 */
public interface MultiViewTypeEntry {
    /**
     * Return the view type of this item for the purposes of view recycling.
     *
     * @return integer value identifying the type of the view needed to represent the item.
     * It needs to be a non-negative integer to avoid type conflict with the load-more view type (-2)
     * and the unknown view type (-1).
     */
    int getItemViewType();
}
