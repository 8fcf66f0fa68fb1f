package com.obtazo.talent.supports.recycler.mark;

/**
 * Interface which provides method to return a id for current item
 */
public interface StableIdEntry {
    /**
     * Gets the id of current item.
     *
     * @return The id of current item
     */
    int getId();
}
