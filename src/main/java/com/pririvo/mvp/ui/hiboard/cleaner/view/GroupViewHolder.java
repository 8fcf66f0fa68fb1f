package com.pririvo.mvp.ui.hiboard.cleaner.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract ViewHolder class representing a group view in an {@link ExpandableAdapter}. Clicking the
 * item view of the GroupViewHolder may be used to toggle expansion.
 */
public abstract class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by ExpandableAdapter.onCreateViewHolder; while it is null, clicks are ignored.
     */
    public OnGroupClickListener mListener;
    /**
     * The group index, set by the adapter on each bind.
     */
    public int groupPosition;

    /**
     * Construction of the ViewHolder representing a group item in an {@link ExpandableAdapter}.
     *
     * @param itemView The view of the GroupViewHolder.
     */
    public GroupViewHolder(View itemView) {
        super(itemView);
        // The holder handles its own row clicks, so the whole item view acts as the toggle.
        itemView.setOnClickListener(this);
    }

    /**
     * Changes this GroupViewHolder to the 'collapsed' state.
     * <p>
     * Use this method to perform custom operations on child views held by this ViewHolder.
     * There are no limitations on how this may be done.
     */
    public abstract void collapse();

    /**
     * Changes this GroupViewHolder to the 'expanded' state.
     * <p>
     * Use this method to perform custom operations on child views held by this ViewHolder.
     * There are no limitations on how this may be done.
     */
    public abstract void expand();

    /**
     * Gets the list position of the group associated with this GroupViewHolder.
     *
     * @return The group list position.
     */
    public int getGp() {
        return groupPosition;
    }

    @Override public void onClick(View v) {
        if (mListener != null) {
            // The layout position is the flat row index, which the adapter uses to find where
            // children are inserted or removed: just after this row.
            mListener.onGroupClick(v, getLayoutPosition(), groupPosition);
        }
    }

    /**
     * Sets the list position of the associated group. Does not call any adapter update method.
     *
     * @param groupPosition The new group list position.
     */
    public void setGp(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setGroupClickListener(OnGroupClickListener listener) {
        this.mListener = listener;
    }
}
