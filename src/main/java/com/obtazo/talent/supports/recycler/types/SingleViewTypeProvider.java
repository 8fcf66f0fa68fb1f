/*
 * Serves a list in which every data item shares one view type, 0, with an optional load-more
 * footer as the last position. getItemViewType marks that footer, and every create, bind, unbind,
 * attach and detach call then branches on the holder's view type. The load-more type goes to
 * mLoadMoreBinder, and other types go to the creator, injector or monitor. Load-more is enabled by
 * setting a binder, and isEnableLoadMore simply tests it for null.
 */
package com.obtazo.talent.supports.recycler.types;

import android.view.ViewGroup;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.binder.AbstractBinder;
import com.obtazo.talent.supports.recycler.binder.LoadMoreBinder;
import com.obtazo.talent.supports.recycler.binder.ViewInjector;
import com.obtazo.talent.supports.recycler.binder.ViewMonitor;
import com.obtazo.talent.supports.recycler.binder.ViewTypeCreator;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.obtazo.talent.supports.recycler.listener.ViewEventPerformer;

import java.util.List;

public class SingleViewTypeProvider<D> implements ViewTypeProvider<D> {
    /**
     * Required. The constructor throws if it is null, after the fields have already been assigned.
     */
    public final ViewTypeCreator<D> mCreator;
    /**
     * Optional. When null, data rows are created but nothing is bound into or unbound from them.
     */
    public final ViewInjector.Target<D> mInjector;
    public final ViewMonitor<D> mMonitor;
    public LoadMoreBinder<D> mLoadMoreBinder;
    public ViewEventPerformer<D> mEventPerform;
    /**
     * Reported through hasStableId. It starts false until setStableEntry changes it.
     */
    public boolean mStableEntry = false;

    public SingleViewTypeProvider(ViewTypeCreator<D> creator, ViewInjector.Target<D> injector,
                                  ViewMonitor<D> monitor) {
        this.mCreator = creator;
        this.mInjector = injector;
        this.mMonitor = monitor;

        if (creator == null)
            throw new IllegalArgumentException("ViewTypeCreator can not be null");
    }

    /**
     * Passing null disables load-more again, because every load-more check tests this field.
     */
    public SingleViewTypeProvider<D> enableLoadMore(LoadMoreBinder<D> binder) {
        this.mLoadMoreBinder = binder;
        return this;
    }

    @Override
    public AbstractBinder<D, ?> findViewBinderByClass(Class<?> clazz) {
        // Only load-more classes resolve here. Any other class returns null, since data rows have
        // no binder object.
        if (LoadMoreBinder.class.isAssignableFrom(clazz))
            return mLoadMoreBinder;
        return null;
    }

    @Override
    public AbstractBinder<D, ?> findViewBinderByType(int viewType) {
        // -2 is the load-more view type
        if (viewType == LoadMoreBinder.VIEW_TYPE_LOAD_MORE)
            return mLoadMoreBinder;
        return null;
    }

    @Override
    public boolean hasStableId() {
        return mStableEntry;
    }

    @Override
    public boolean isEnableLoadMore() {
        return mLoadMoreBinder != null;
    }

    @Override
    public void onAttachToWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        // Load-more holders go only to the load-more binder, even when a monitor is set. All other
        // holders go to the monitor if present.
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            if (mLoadMoreBinder != null)
                mLoadMoreBinder.onAttachToWindow(adapter, holder);
        } else if (mMonitor != null) {
            mMonitor.onAttachToWindow(adapter, holder);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerAdapter<D> adapter, int position, ViewTypeHolder holder,
                                       List<Object> payloads) {
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            mLoadMoreBinder.onBindViewHolder(adapter, position, holder, payloads);
            return;
        }

        // The item is fetched by position only for data rows, so the footer position never reaches
        // adapter.getItem.
        if (mInjector != null)
            mInjector.onBindViewHolder(adapter, adapter.getItem(position),
                    holder, payloads);
    }

    @Override
    public int getItemViewType(RecyclerAdapter<D> adapter, int position) {
        // The last item is the load-more footer when load-more is enabled
        if (mLoadMoreBinder != null && position == adapter.getItemCount() - 1)
            return LoadMoreBinder.VIEW_TYPE_LOAD_MORE;
        return 0;
    }

    @Override
    public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent, int viewType) {
        if (viewType == LoadMoreBinder.VIEW_TYPE_LOAD_MORE)
            return mLoadMoreBinder.onCreateViewHolder(adapter, parent);

        // The event performer runs once per created holder, not per bind. It is skipped when the
        // creator returns null.
        ViewTypeHolder holder = mCreator.onCreateViewHolder(adapter, parent);
        if (holder != null && mEventPerform != null)
            mEventPerform.onPerformEvent(adapter, holder, parent);
        return holder;
    }

    @Override
    public void onDetachFromWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            if (mLoadMoreBinder != null)
                mLoadMoreBinder.onDetachFromWindow(adapter, holder);
        } else if (mMonitor != null) {
            mMonitor.onDetachFromWindow(adapter, holder);
        }
    }

    @Override
    public void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        // Unbinding mirrors binding: the footer goes to the load-more binder, and data rows go to
        // the injector if one is set.
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            if (mLoadMoreBinder != null)
                mLoadMoreBinder.onUnbindViewHolder(adapter, holder);
        } else if (mInjector != null) {
            mInjector.onUnbindViewHolder(adapter, holder);
        }
    }

    public void setStableEntry(boolean stableEntry) {
        this.mStableEntry = stableEntry;
    }

    public void setViewEventPerformer(ViewEventPerformer<D> eventPerform) {
        this.mEventPerform = eventPerform;
    }

}
