/*
 * Maps a list of groups onto the flat rows a list shows: each group takes one header row, plus one
 * row per child while its expand flag is set. Counts and lookups in both directions recompute from
 * the groups' current flags and child counts, so they stay consistent after a toggle without
 * cached state.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.view;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpandableList<G extends Group> {
    public final List<G> mGroups;

    public ExpandableList(List<G> groups) {
        // Copies the list, so later changes to the caller's list are not seen here; the group
        // objects themselves are shared.
        mGroups = new ArrayList<>(groups);
    }

    /**
     * Calculates the position of a group in the list of currently visible items.
     *
     * @param groupPosition The position of the group object in the list of all groups.
     * @return The total number of items before the group in the list of all visible items.
     */
    public int getListPosition(int groupPosition) {
        int position = 0;

        for (int i = 0; i < groupPosition; i++) {
            G parentListItem = mGroups.get(i);
            position += getGroupItemCount(parentListItem);
        }

        return position;
    }

    public Position getPosition(int flatPosition) {
        int leftOver = flatPosition;
        int i = 0;

        while (i < mGroups.size()) {
            Group group = mGroups.get(i);
            int groupItemCount = getGroupItemCount(group);

            // With group 0 expanded with 2 children (3 rows) and group 1 collapsed, flat 2 gives
            // child 1 of group 0, and flat 3 leaves 0 at group 1, giving its header. Type 1 marks
            // a header and 2 a child.
            if (leftOver == 0) {
                return Position.obtain(1, i, -1, flatPosition);
            }

            if (leftOver < groupItemCount) {
                return Position.obtain(2, i, leftOver - 1, flatPosition);
            }

            leftOver = leftOver - groupItemCount;
            i++;
        }

        throw new RuntimeException("Unknown state");
    }

    public int getVisibleItemCount() {
        int count = 0;

        for (G group : mGroups) {
            count += getGroupItemCount(group);
        }

        return count;
    }

    private int getGroupItemCount(Parent group) {
        if (group.isExpand()) {
            return 1 + group.getChildCount();
        }

        return 1;
    }

    private int getGroupItemCount(int groupIndex) {
        Parent group = mGroups.get(groupIndex);
        return getGroupItemCount(group);
    }

    public int indexGroup(G group) {
        return mGroups.indexOf(group);
    }

    public G getGroup(int index) {
        // An index at or past the end falls back to the first group.
        if (index < mGroups.size()) {
            return mGroups.get(index);
        } else {
            return mGroups.get(0);
        }
    }

    public void checkAndRemove() {
        Iterator<G> iterator = mGroups.iterator();
        while (iterator.hasNext()) {
            G next = iterator.next();
            // Every group is enabled, including those removed just after for having no children.
            next.setEnable(true);
            if (next.getChildCount() <= 0) {
                iterator.remove();
            }
        }
    }
}
