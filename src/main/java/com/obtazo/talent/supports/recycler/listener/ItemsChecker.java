package com.obtazo.talent.supports.recycler.listener;

/**
 * Compares an old item with a new one in two steps, identity first and then contents. An optional
 * payload can describe what changed.
 */
public abstract class ItemsChecker<T> {
    /**
     * Decides whether two objects represent the same item.
     * <p>
     * For example, if your items have unique ids, this method should check their equality.
     *
     * @param oldData The item in the old list
     * @param newData The item in the new list
     * @return True if the two items represent the same object or false if they are different.
     */
    public abstract boolean areItemsTheSame(T oldData, T newData);

    /**
     * Checks whether two items have the same data, so that a change of the contents
     * of an item can be detected.
     *
     * @param oldData The item in the old list
     * @param newData The item in the new list which replaces the
     *                      oldItem
     * @return True if the contents of the items are the same or false if they are different.
     */
    public abstract boolean areContentsTheSame(T oldData,
                                               T newData);

    /**
     * Returns a payload about the change between two items.
     * <p>
     * Default implementation returns {@code null}.
     *
     * @param oldData The item in the old list
     * @param newData The item in the new list
     * @return A payload object that represents the change between the two items.
     */
    public Object getChangePayload(T oldData, T newData) {
        return null;
    }

    /**
     * Identity is reference equality, so two equal but distinct objects count as different items.
     * Contents use equals, and two nulls count as the same.
     */
    public static class SimpleItemsChecker<T> extends ItemsChecker<T> {
        @Override
        public boolean areItemsTheSame(T oldData, T newData) {
            return oldData == newData;
        }

        @Override
        public boolean areContentsTheSame(T oldData, T newData) {
            return (oldData == null && newData == null) || (oldData != null && newData != null && oldData.equals(newData));
        }
    }
}
