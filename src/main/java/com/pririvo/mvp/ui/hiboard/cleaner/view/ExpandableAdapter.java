package com.pririvo.mvp.ui.hiboard.cleaner.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Abstract Adapter class for displaying expandable groups. The generic types of an implementation of
 * an {@link ExpandableAdapter} are a specialized {@link GroupViewHolder}, {@link ChildViewHolder} and {@link Group}.
 * <p>
 * The subclass must override the following methods:
 * <ul>
 * <li>{@link #onCreateGroupViewHolder(ViewGroup, int)}</li>
 * <li>{@link #onCreateChildViewHolder(ViewGroup, int)}</li>
 * <li>{@link #onBindGroupViewHolder(GroupViewHolder, Group, int, int)}</li>
 * <li>{@link #onBindChildViewHolder(ChildViewHolder, Group, int, int, int)}</li>
 * </ul>
 * <p>
 * The subclass may choose to override the following methods as well:
 * <ul>
 * <li>{@link #onGroupCollapsed(int, int, int)}</li>
 * <li>{@link #onGroupExpanded(int, int, int)}</li>
 * </ul>
 *
 * @param <G>  A specialized {@link GroupViewHolder} that will be used to display {@link Group} objects.
 * @param <C>  A specialized {@link ChildViewHolder} that will be used to display {@link Child} objects.
 * @param <Gp> The type of {@link Group} that will be used in the adapter.
 */

public abstract class ExpandableAdapter<G extends GroupViewHolder, C extends ChildViewHolder, Gp extends Group<?>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnGroupClickListener, ItemStateListener {
    /**
     * A copy of the list passed in, so later changes to the caller's list are not shown.
     */
    public final ExpandableList<Gp> mList;

    public OnGroupClickListener mGroupClickListener;
    public GroupStateListener mGroupStateListener;

    /**
     * Default constructor.
     *
     * @param list The {@link Parent} objects to display.
     */
    public ExpandableAdapter(List<Gp> list) {
        mList = new ExpandableList<>(list);
    }

    public Gp getGroup(int index) {
        return mList.getGroup(index);
    }

    @Override
    public int getItemCount() {
        return mList.getVisibleItemCount();
    }

    /**
     * 1 is a group row and 2 is a child row; onCreateViewHolder and onBindViewHolder switch on the
     * same values.
     */
    @Override
    public int getItemViewType(int position) {
        Position pos = mList.getPosition(position);
        final int itemViewType = pos.type;
        // The type is copied out first, and pos is not used after recycle().
        pos.recycle();
        return itemViewType;
    }

    @SuppressWarnings("unchecked") @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                  int flatPosition) {
        final Position pos = mList.getPosition(flatPosition);
        final Gp group = getGroup(pos.groupPosition);
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case 1:
                G groupViewHolder = (G) holder;
                // The group index is set before the subclass binds, so later clicks report the
                // group that is bound now.
                groupViewHolder.setGp(pos.groupPosition);
                onBindGroupViewHolder(groupViewHolder, group, flatPosition, pos.groupPosition);
                // Runs after the subclass binds, so the holder always ends in the state given by
                // FLAG_EXPAND.
                if (group.isExpand()) {
                    groupViewHolder.expand();
                } else {
                    groupViewHolder.collapse();
                }
                break;

            case 2:
                C childViewHolder = ((C) holder);
                childViewHolder.setGp(pos.groupPosition);
                childViewHolder.setCp(pos.childPosition);
                onBindChildViewHolder(childViewHolder, group, flatPosition, pos.groupPosition,
                        pos.childPosition);
                break;
        }
        pos.recycle();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        switch (viewType) {
            case 1:
                G groupViewHolder = onCreateGroupViewHolder(parent, viewType);
                // Only group rows get the adapter as click listener, so tapping a child never
                // toggles anything.
                groupViewHolder.setGroupClickListener(this);
                return groupViewHolder;

            case 2:
                return onCreateChildViewHolder(parent, viewType);

            default:
                throw new IllegalArgumentException("viewType is not valid");
        }
    }

    /**
     * The external listener is told of every click, even for a disabled group, before the enable
     * check. The return value is the state before the toggle: true means the group was expanded
     * and is now collapsed.
     */
    @Override public boolean onGroupClick(View view, int position, int groupPosition) {
        if (mGroupClickListener != null) {
            mGroupClickListener.onGroupClick(view, position, groupPosition);
        }
        Gp group = mList.getGroup(groupPosition);
        // A disabled group keeps its state and returns false.
        if (!group.enable()) return false;

        boolean expand = group.isExpand();
        if (expand) {
            group.removeFlag(Group.FLAG_EXPAND);
            // The flag is changed before notifying, so getItemCount already reflects the new row
            // count when RecyclerView asks.
            onGroupCollapsed(groupPosition, position + 1, group.getChildCount());
        } else {
            group.addFlag(Group.FLAG_EXPAND);
            onGroupExpanded(groupPosition, position + 1, group.getChildCount());
        }

        return expand;
    }


    /**
     * Called when a group is being expanded.
     *
     * @param positionStart   The position of the first item that was inserted
     * @param itemCount The number of items inserted
     */
    @Override
    public void onGroupExpanded(int groupPosition, int positionStart, int itemCount) {
        // Rebinds the group row itself so its expand() or collapse() runs again.
        notifyItemChanged(positionStart - 1);

        // A group without children only redraws its own row; GroupStateListener is not called.
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
            if (mGroupStateListener != null) {
                mGroupStateListener.onGroupExpanded(getGroup(groupPosition));
            }
        }
    }

    /**
     * Called when a group is being collapsed.
     *
     * @param positionStart   The position of the first item that was removed
     * @param itemCount The number of items removed
     */
    @Override
    public void onGroupCollapsed(int groupPosition, int positionStart, int itemCount) {
        // Rebinds the group row so collapse() is applied.
        notifyItemChanged(positionStart - 1);

        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
            if (mGroupStateListener != null) {
                mGroupStateListener.onGroupCollapsed(getGroup(groupPosition));
            }
        }
    }

    public void setGroupClickListener(OnGroupClickListener listener) {
        this.mGroupClickListener = listener;
    }

    public void setGroupStateListener(GroupStateListener listener) {
        mGroupStateListener = listener;
    }

    /**
     * Works like a click but skips the enable check and works out the flat position itself.
     * Returns the state before the toggle.
     */
    public boolean toggleGroup(int groupPos) {
        Gp group = getGroup(groupPos);
        boolean expand = group.isExpand();
        int listPosition = mList.getListPosition(groupPos);
        if (expand) {
            group.removeFlag(Group.FLAG_EXPAND);
            onGroupCollapsed(groupPos, listPosition + 1, group.getChildCount());
        } else {
            group.addFlag(Group.FLAG_EXPAND);
            onGroupExpanded(groupPos, listPosition + 1, group.getChildCount());
        }
        return expand;
    }

    /**
     * Called when onCreateViewHolder(ViewGroup, int) needs a new GroupViewHolder of the given type to represent an
     * item at the given viewType. This new ViewHolder should be constructed with a new View that can represent the
     * items of the given type. You can either create a new View manually or inflate it from an XML layout file.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to an adapter
     *                 position.
     * @param viewType The view type of the new View.
     * @return A new {@link GroupViewHolder} that holds a View of the given view type. The ViewHolder should be
     * constructed with a new View that can represent the items of the given type. You can either create a new
     * View manually or inflate it from an XML layout file.
     */
    public abstract G onCreateGroupViewHolder(ViewGroup parent, int viewType);

    /**
     * Called when onCreateViewHolder(ViewGroup, int) needs a new ChildViewHolder of the given type to represent an
     * item at the given viewType. This new ViewHolder should be constructed with a new View that can represent the
     * items of the given type. You can either create a new View manually or inflate it from an XML layout file.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to an adapter
     *                 position.
     * @param viewType The view type of the new View.
     * @return A new {@link ChildViewHolder} that holds a View of the given view type. The ViewHolder should be
     * constructed with a new View that can represent the items of the given type. You can either create a new
     * View manually or inflate it from an XML layout file.
     */
    public abstract C onCreateChildViewHolder(ViewGroup parent, int viewType);

    /**
     * Called by RecyclerView to display the data at the specified position in a group. This method should update
     * the contents of the {@link GroupViewHolder#itemView} to reflect the item at the given position.
     *
     * @param holder        The ViewHolder which should be updated to represent the contents of the item at the
     *                      given position in the data set.
     * @param group         The group at the given list position.
     * @param flatPosition  The flat position (raw index) in the list at which the group is located.
     * @param groupPosition The group position (organized by groups) at which the group is located.
     */
    public abstract void onBindGroupViewHolder(G holder, Gp group, int flatPosition,
                                                  int groupPosition);

    /**
     * Called by RecyclerView to display the data at the specified position in a child. This method should update
     * the contents of the {@link ChildViewHolder#itemView} to reflect the item at the given position.
     *
     * @param holder        The ViewHolder which should be updated to represent the contents of the item at the
     *                      given position in the data set.
     * @param group         The group containing the child at the given position.
     * @param flatPosition  The flat position (raw index) in the list at which the child is located.
     * @param groupPosition The group position (organized by groups) of the group containing the child.
     * @param childPosition The child position (child index within a group) at which the child is located.
     */
    public abstract void onBindChildViewHolder(C holder, Gp group, int flatPosition, int groupPosition,
                                                  int childPosition);
}
