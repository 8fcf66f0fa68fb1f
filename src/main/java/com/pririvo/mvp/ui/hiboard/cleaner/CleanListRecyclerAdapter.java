/*
 * Shows the presenter's junk groups as an expandable RecyclerView list of group headers and child
 * rows, and turns check clicks from its own view holders back into model changes. Each flat
 * adapter position is resolved through mList.getPosition into a pooled Position that holds the row
 * type and the group and child indexes, and it is recycled once read. Rows use three view types: 1
 * for a group header, 2 for a plain child, and 3 for a child whose selector reports multiPart.
 * After a handled check change the affected rows are re-notified, and refreshJunkSize reports the
 * new total to the presenter.
 */
package com.pririvo.mvp.ui.hiboard.cleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.mvp.ui.hiboard.cleaner.bean.AppCacheSizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.CacheFileSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.JunkGroup;
import com.pririvo.mvp.ui.hiboard.cleaner.bean.SizeSelector;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.MultiItemClickListener;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.OnChildCheckChangedListener;
import com.pririvo.mvp.ui.hiboard.cleaner.callbacks.OnGroupCheckChangedListener;
import com.pririvo.mvp.ui.hiboard.cleaner.contract.CleanPresenter;
import com.pririvo.mvp.ui.hiboard.cleaner.view.ChildViewHolder;
import com.pririvo.mvp.ui.hiboard.cleaner.view.ExpandableAdapter;
import com.pririvo.mvp.ui.hiboard.cleaner.view.Group;
import com.pririvo.mvp.ui.hiboard.cleaner.view.Position;
import com.valrinor.filemanager.R;

import java.util.List;

public class CleanListRecyclerAdapter<G extends Group>
    extends ExpandableAdapter<ParentViewHolder, ChildViewHolder, JunkGroup>
    implements OnChildCheckChangedListener, OnGroupCheckChangedListener,
    MultiItemClickListener {

    /**
     * Type 3 must differ from 1 (group header) and 2 (plain child), the values getItemViewType
     * returns for the other row kinds.
     */
    public static final int VIEW_TYPE_CHILD2 = 3;
    public final Context mContext;
    public final CleanPresenter mPresenter;

    public CleanListRecyclerAdapter(Context context, CleanPresenter presenter) {
        // The presenter's group list seeds the base expandable adapter.
        super(presenter.getGroups());
        mContext = context;
        mPresenter = presenter;
    }

    /**
     * Sums getTotalSize over every group and hands the result to the presenter, so two groups of 3
     * MB and 2 MB report 5 MB.
     */
    private void refreshJunkSize() {
        long selectSize = 0;
        List<JunkGroup> list = mList.mGroups;
        for (JunkGroup group : list) {
            selectSize += group.getTotalSize();
        }
        mPresenter.performSelectSizeChanged(selectSize);
    }

    public void checkSelf() {
        mList.checkAndRemove();
    }

    /**
     * Only expanded groups are toggled, so this closes open groups without reopening closed ones.
     */
    public void collapseAll() {
        List<JunkGroup> list = mList.mGroups;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isExpand()) {
                toggleGroup(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Position pair = mList.getPosition(position);
        // The Position is recycled before each return so the pooled object goes back on both
        // paths.
        if (pair.type == 1) {
            pair.recycle();
            return 1;
        }

        JunkGroup group = getGroup(pair.gp);
        SizeSelector child = group.getChild(pair.cp);
        int type = 2;
        if (child.multiPart()) {
            type = VIEW_TYPE_CHILD2;
        }
        pair.recycle();
        return type;
    }

    public void insertGroup(JunkGroup group) {
        // Appending at the end means the new header's flat position is computed from the last
        // group index.
        int index = mList.mGroups.size();
        mList.mGroups.add(index, group);
        notifyItemInserted(mList.getListPosition(index));
    }

    public void notifyGroup(JunkGroup group) {
        int index = mList.indexGroup(group);
        // The check state is refreshed before notifying, so the header rebinds with the current
        // selection level; only the header row is redrawn.
        group.refreshCheckState();
        notifyItemChanged(mList.getListPosition(index));
    }

    public void notifyRemoveInGroup(JunkGroup group) {
        group.refreshCheckState();
        // Removing children shifts the flat positions of later rows, so the whole list is redrawn
        // rather than a single row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Position pair = mList.getPosition(position);
        JunkGroup group = getGroup(pair.gp);
        int type = holder.getItemViewType();
        if (type == 1) {
            ParentViewHolder viewHolder = (ParentViewHolder) holder;
            // Storing gp and cp on the holder lets its click handlers report indexes back to this
            // adapter without a position lookup.
            viewHolder.setGp(pair.gp);
            onBindGroupViewHolder(viewHolder, group, position, pair.gp);
            // The header arrow is set from the group's state on every bind.
            if (group.isExpand()) {
                viewHolder.expand();
            } else {
                viewHolder.collapse();
            }
        } else if (type == 2 || type == VIEW_TYPE_CHILD2) {
            ChildViewHolder viewHolder = (ChildViewHolder) holder;
            viewHolder.setGp(pair.gp);
            viewHolder.setCp(pair.cp);
            onBindChildViewHolder(viewHolder, group, position, pair.gp, pair.cp);
        }
        pair.recycle();
    }

    /**
     * Called by multi-part rows, which do not toggle themselves; a disabled group ignores the
     * click.
     */
    @Override
    public void onCheckedChanged(View view, int position, int gp, int cp) {
        JunkGroup group = getGroup(gp);
        if (!group.enable()) {
            return;
        }
        int delta = group.onAppAllCheckChanged(group.getChild(cp));
        group.refreshCheckState();
        // A child at index cp sits cp + 1 rows below its header, so the header is at position - cp
        // - 1; with the header at 4 and cp 2, the click comes from 7 and row 4 is refreshed.
        notifyItemChanged(position - cp - 1);
        // The delta returned by onAppAllCheckChanged is the number of rows, starting at the
        // clicked one, to redraw.
        notifyItemRangeChanged(position, delta);
        refreshJunkSize();
    }

    @Override
    public void onChildCheckChanged(View view, boolean selectState, int position, int gp, int cp) {
        JunkGroup group = getGroup(gp);
        SizeSelector child = group.getChild(cp);
        // A cache file also affects the row of its parent app cache entry, which must be redrawn
        // as well.
        if (child instanceof CacheFileSelector) {
            int index = position - cp - 1;
            group.onCheckedChanged(child, selectState);
            notifyItemChanged(index);
            AppCacheSizeSelector cache = ((CacheFileSelector) child).getParent();
            if (cache != null) {
                cache.refreshState();
                int cIndex = group.searchChildIndex(cache);
                if (cIndex >= 0) {
                    // The parent's row lies cIndex + 1 rows below the header; with the header at 4
                    // and the parent at child index 1 that is row 6.
                    notifyItemChanged(index + cIndex + 1);
                }
            }
        } else {
            group.onCheckedChanged(child, selectState);
            notifyItemChanged(position - cp - 1);

        }
        refreshJunkSize();
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Multi-part rows get their own layout and report through MultiItemClickListener; all
        // other child rows use the plain layout and the child check listener.
        if (viewType == VIEW_TYPE_CHILD2) {
            MultiPartItemViewHolder result =
                new MultiPartItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.clean_sub_item_multi, parent, false));
            result.setMultiPartCheckedListener(this);
            return result;
        }

        ItemViewHolder result =
            new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.clean_sub_item, parent, false));
        result.setOnChildCheckedListener(this);
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 3 goes straight to onCreateChildViewHolder; every other type is left to the base
        // adapter.
        if (viewType == VIEW_TYPE_CHILD2) {
            return onCreateChildViewHolder(parent, viewType);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onGroupCheckedChanged(int position, int gp, int groupSelectState) {
        JunkGroup group = getGroup(gp);
        if (!group.enable()) {
            return;
        }
        // state 1: everything is selected, so clear the selection
        if (groupSelectState == 1) {
            group.handleAll(false);
        } else {
            group.handleAll(true);
        }
        // An expanded group redraws its header plus every child row, getChildCount() + 1 rows from
        // the header; a collapsed one redraws only the header.
        if (group.isExpand()) {
            notifyItemRangeChanged(position, group.getChildCount() + 1);
        } else {
            notifyItemChanged(position);
        }
        refreshJunkSize();
    }

    @Override
    public void onLongItemClickListener(JunkGroup group, SizeSelector selector) {
        // Both values are null until the holder has been bound, so a long press before binding
        // does nothing.
        if (group != null
            && selector != null) {
            mPresenter.showWhiteLitsDialog(group, selector);
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, JunkGroup group, int position,
                                      int gp, int cp) {
        SizeSelector child = group.getChild(cp);
        int type = holder.getItemViewType();
        if (type == VIEW_TYPE_CHILD2) {
            MultiPartItemViewHolder itemViewHolder = (MultiPartItemViewHolder) holder;
            itemViewHolder.onBind(mContext, child, group);
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.onBindViewHolder(mContext, child, cp);
        }
    }

    @Override
    public void onBindGroupViewHolder(ParentViewHolder holder, JunkGroup group,
                                      int position, int gp) {
        holder.setJunkGroup(mContext, group);
    }

    @Override
    public ParentViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        ParentViewHolder viewHolder =
            new ParentViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.clean_group_item, parent, false));
        // Headers are never returned to RecyclerView's pool, so each header holder keeps its own
        // view.
        viewHolder.setIsRecyclable(false);
        viewHolder.setGroupCheckedChangedListener(this);
        return viewHolder;
    }
}
