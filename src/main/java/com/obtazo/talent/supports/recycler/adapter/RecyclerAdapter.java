/*
 * Holds an in-memory list of items and exposes it to a RecyclerView, handing view types, holder
 * creation, binding, recycling and window attach and detach to a ViewTypeProvider. Mutators such
 * as add, addData, remove and set edit mData and then send the matching fine-grained notify call.
 * refreshData and clear redraw everything, while refreshDiff computes a DiffUtil result against
 * the current list before swapping in the new one. When the provider enables load-more, one extra
 * slot is counted after a non-empty list and given a fixed stable id. The RecyclerView reference
 * comes from attachTo or the first attach, is dropped on detach, and gates footer refreshes in
 * markLoadMoreCompleted.
 */
package com.obtazo.talent.supports.recycler.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.talent.supports.recycler.binder.AbstractBinder;
import com.obtazo.talent.supports.recycler.binder.LoadMoreBinder;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.obtazo.talent.supports.recycler.listener.ItemsChecker;
import com.obtazo.talent.supports.recycler.listener.OnAdaptListener;
import com.obtazo.talent.supports.recycler.listener.OnItemClickListener;
import com.obtazo.talent.supports.recycler.mark.StableIdEntry;
import com.obtazo.talent.supports.recycler.types.ViewTypeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于RecyclerAdapter抽象
 *
 */
public class RecyclerAdapter<D> extends RecyclerView.Adapter<ViewTypeHolder> {

    /**
     * Read when a holder is created, so holders created before setItemClickListener runs get no
     * click handler.
     */
    public OnItemClickListener mOnItemClickListener;
    public final ViewTypeProvider<D> mProvider;
    /**
     * The single backing list that every mutator edits in place; getCollections hands out this
     * same instance, so edits made through it skip the notify calls.
     */
    public final List<D> mData = new ArrayList<>();

    public RecyclerView mRecyclerView;
    public OnAdaptListener mOnAdapterListener;

    public RecyclerAdapter(ViewTypeProvider<D> provider) {
        mProvider = provider;
        // Must run before the adapter has observers, because RecyclerView.Adapter rejects a change
        // of stable-id mode once observers are registered; the constructor is the earliest point.
        setHasStableIds(provider.hasStableId());
    }

    /**
     * 判断索引是否合法
     */
    private boolean isInValidIndex(int index) {
        // True for -1, which indexOf returns when an item is absent, and for any index at or past
        // the end.
        return index < 0 || index >= mData.size();
    }

    /**
     * 插入一条数据
     *
     * @param position the position
     * @param data     the data
     */
    public void add(int position, @NonNull D data) {
        mData.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * add data
     *
     * @param data entry
     */
    public void add(@NonNull D data) {
        add(mData.size(), data);
    }

    /**
     * 添加多条数据
     *
     * @param datas data list
     */
    public void addData(@Nullable List<? extends D> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        mData.addAll(datas);
        int count = datas.size();
        // After addAll the new items sit at the tail: with 3 old and 2 new items, the range starts
        // at 5 - 2 = 3 and covers 2 items.
        notifyItemRangeInserted(mData.size() - count, count);
    }

    /**
     * 插入多条数据
     *
     * @param position the position
     * @param datas    the datas
     */
    public void addData(int position, @Nullable List<? extends D> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        mData.addAll(position, datas);
        notifyItemRangeInserted(position, datas.size());
    }

    /**
     * 绑定到当前Recycler上
     *
     * @param recyclerView the RecyclerView
     */
    public void attachTo(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            mRecyclerView = recyclerView;
            // setAdapter also triggers onAttachedToRecyclerView, which leaves this already-set
            // reference untouched.
            mRecyclerView.setAdapter(this);
        }
    }

    /**
     * 清空所有的数据
     */
    public void clear() {
        mData.clear();
        // A full reset rather than a range removal, so no per-item animations play.
        notifyDataSetChanged();
    }

    /**
     * 获取当前的所有数据集合
     *
     * @return the collections
     */
    public List<D> getCollections() {
        return mData;
    }

    /**
     * 获取指定索引{@param index}的对象数值
     *
     * @param index the position
     */
    public <ITEM extends D> ITEM getItem(int index) {
        // The cast is unchecked, so a type mismatch only surfaces as a ClassCastException where
        // the caller assigns the result.
        return (ITEM) mData.get(index);
    }

    /**
     * 获取{@param index}的数值，并强转
     */
    public <ITEM extends D> ITEM getItemAs(int index, Class<ITEM> clazz) {
        return (ITEM) mData.get(index);
    }

    @Override
    public int getItemCount() {
        if (!mProvider.isEnableLoadMore()) {
            return mData.size();
        }

        // An empty list shows no load-more footer at all; otherwise one extra trailing slot is
        // added, so 5 items give a count of 6.
        if (mData.isEmpty()) {
            return 0;
        } else {
            return mData.size() + 1;
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * 获取当前的类型提供者
     *
     * @return the provider
     */
    public ViewTypeProvider<D> getTypeProvider() {
        return mProvider;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions include the load-more slot, so the provider receives position == mData.size()
        // whenever load-more is on and the list is non-empty.
        return mProvider.getItemViewType(this, position);
    }

    @Override
    public final ViewTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewTypeHolder holder = mProvider.onCreateViewHolder(this, parent, viewType);

        // 支持点击事件的代理
        if (viewType >= 0 &&
                mOnItemClickListener != null) {
            // The position is read at click time through getLayoutPosition, so it reflects any
            // moves since the holder was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 通知点击
                    mOnItemClickListener.onItemClicked(RecyclerAdapter.this, holder, holder.getLayoutPosition());
                }
            });
        }

        return holder;
    }

    @Override
    public void onViewAttachedToWindow(ViewTypeHolder holder) {
        super.onViewAttachedToWindow(holder);
        mProvider.onAttachToWindow(this, holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewTypeHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mProvider.onDetachFromWindow(this, holder);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps a reference already set by attachTo and only fills it in when none is held.
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }

        if (mOnAdapterListener != null) {
            mOnAdapterListener.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Cleared unconditionally, so markLoadMoreCompleted stops refreshing the footer until the
        // adapter is attached again.
        mRecyclerView = null;
        if (mOnAdapterListener != null) {
            mOnAdapterListener.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public final void onViewRecycled(ViewTypeHolder holder) {
        super.onViewRecycled(holder);
        mProvider.onUnbindViewHolder(this, holder);
    }

    @Override
    public final void onBindViewHolder(ViewTypeHolder holder, int position) {
        // Full binds pass null payloads; the overload below forwards partial-update payloads from
        // notifyItemChanged or DiffUtil.
        mProvider.onBindViewHolder(this, position, holder, null);
    }

    @Override
    public final void onBindViewHolder(ViewTypeHolder holder, int position, List<Object> payloads) {
        mProvider.onBindViewHolder(this, position, holder, payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public long getItemId(int position) {
        // provider 不需要稳定id的布局
        if (!hasStableIds()) {
            return super.getItemId(position);
        }

        // Only real items are counted, so the load-more slot is the index equal to mData.size()
        // and gets one fixed id that keeps its identity across refreshes.
        int itemCount = mData.size();
        // 关注越界的问题
        if (mProvider.isEnableLoadMore() && position >= itemCount) {
            // LoadMore条目作为常量值
            return -2147483648L;
        }

        // Items implementing StableIdEntry supply their own id; any other item falls back to its
        // hashCode widened to long, so items that are equal share an id.
        final Object entry = getItem(position);
        if (entry instanceof StableIdEntry) {
            return ((StableIdEntry) entry).getId();
        }
        return entry.hashCode();
    }

    /**
     * 刷新数据
     *
     * @param datas 数据集合
     */
    public void refreshData(List<? extends D> datas) {
        // A null list behaves like clear().
        if (datas == null) {
            clear();
            return;
        }
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * 基于DiffUtil的局部刷新
     *
     * @param checker core checker
     * @see androidx.recyclerview.widget.DiffUtil
     */
    public void refreshDiff(List<? extends D> data, ItemsChecker checker) {
        refreshDiff(data, checker, false);
    }

    /**
     * 基于DiffUtil的局部刷新
     *
     * @param checker     core checker
     * @param detectMoves Whether DiffUtil should try to detect moved items or not.
     * @see androidx.recyclerview.widget.DiffUtil
     */
    public void refreshDiff(final List<? extends D> newList, final ItemsChecker checker,
                            boolean detectMoves) {
        // oldList aliases mData itself, so the diff must be fully calculated before updateData
        // clears and refills the list; calculateDiff runs synchronously here, which keeps that
        // order.
        final List<D> oldList = mData;
        final int oldSize = oldList.size();
        // A null new list counts as empty: DiffUtil then reports every old item as removed, and
        // updateData leaves mData empty.
        final int newSize = newList != null ? newList.size() : 0;

        // calculate Diff
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldSize;
            }

            @Override
            public int getNewListSize() {
                return newSize;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return checker.areItemsTheSame(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return checker.areContentsTheSame(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return checker.getChangePayload(oldList.get(oldItemPosition), newList.get(newItemPosition));
            }
        }, detectMoves);

        // mData must already hold the new items before dispatching, because the rebinds that the
        // updates trigger read items by their new positions.
        updateData(newList);

        // dispatchUpdates
        result.dispatchUpdatesTo(new AdapterListUpdateCallback(this));
    }

    public void markLoadMoreCompleted(int nextState) {
        // Does nothing unless load-more is on and the provider has a binder under the load-more
        // view type; the state is always stored on that binder, but its view is refreshed only
        // while a RecyclerView is attached.
        if (mProvider.isEnableLoadMore()) {
            AbstractBinder binder = mProvider.findViewBinderByType(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
            if (binder != null) {
                LoadMoreBinder loadMoreBinder = (LoadMoreBinder) binder;
                loadMoreBinder.setCurrentState(nextState);
                if (mRecyclerView != null) {
                    loadMoreBinder.refreshState(mRecyclerView);
                }
            }
        }
    }

    /**
     * 更新所有数据
     *
     * @param datas 数据集
     */
    public void updateData(@Nullable List<? extends D> datas) {
        // Replaces the contents without any notify call; refreshDiff sends its own notifications
        // afterward.
        mData.clear();
        if (datas != null && !datas.isEmpty()) {
            mData.addAll(datas);
        }
    }

    /**
     * 设置点击事件
     *
     * @param listener click listener
     */
    public void setItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 移除指定数据
     *
     * @param data the data
     */
    public void remove(@NonNull D data) {
        // indexOf finds the first equal item or returns -1, and remove(int) ignores -1.
        remove(mData.indexOf(data));
    }

    /**
     * 删除{@param count}条数据，从指定的位置开始{@param position}
     *
     * @param position the position
     * @param count    the count
     */
    public void remove(int position, int count) {
        // Both the first and the last removed index must be in range: with 5 items, position 3
        // with count 2 passes (last index 4), while count 3 fails (last index 5) and nothing is
        // removed.
        if (isInValidIndex(position) || isInValidIndex(position + count - 1)) {
            return;
        }
        // Clearing the subList view removes the whole range from mData in one step.
        mData.subList(position, position + count).clear();
        notifyItemRangeRemoved(position, count);
    }

    /**
     * 删除指定对象数值
     *
     * @param position the position
     */
    public void remove(int position) {
        if (position >= 0) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * set data
     *
     * @param position the position
     * @param data     the data
     */
    public void set(int position, @NonNull D data) {
        // Out-of-range positions are ignored instead of throwing.
        if (!isInValidIndex(position)) {
            mData.set(position, data);
            notifyItemChanged(position);
        }
    }

    public final void notifyItemChanged(D item) {
        // Matches by equals and takes the first hit; absent items give -1 and are skipped.
        int position = mData.indexOf(item);
        if (isInValidIndex(position)) {
            return;
        }
        notifyItemChanged(position);
    }

    /**
     * 创建当前adapter的监听
     *
     * @param listener adapter state
     */
    public void setAdapterListener(OnAdaptListener listener) {
        mOnAdapterListener = listener;
    }
}
