package com.pririvo.mvp.ui.hiboard.cleaner.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder class representing a child view in an {@link ExpandableAdapter}.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {
    /**
     * Both positions are written by ExpandableAdapter.onBindViewHolder on each bind and stay 0
     * until the first bind.
     */
    public int childPosition;
    /**
     * The group index among all groups, not a flat adapter position.
     */
    public int groupPosition;

    /**
     * Construction of the ViewHolder representing a child item in an {@link ExpandableAdapter}.
     *
     * @param itemView The view of the ChildViewHolder.
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Gets the position of this child item within its group.
     *
     * @return The position of this child item within its group.
     */
    public int getCp() {
        return childPosition;
    }

    /**
     * Gets the position of the group containing this child item view.
     *
     * @return The position of the group containing this child item view.
     */
    public int getGp() {
        return groupPosition;
    }

    /**
     * Sets the position of this child item within its group. Does not call any adapter update method.
     *
     * @param childPosition The new position of this child item within its group.
     */
    public void setCp(int childPosition) {
        // Nothing is notified, so the value can go stale after items are inserted or removed until
        // the holder is bound again.
        this.childPosition = childPosition;
    }

    /**
     * Sets the position of the group containing this child item view. Does not call any adapter update method.
     *
     * @param groupPosition The new position of the group containing this child item view.
     */
    public void setGp(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
