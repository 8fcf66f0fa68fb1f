/*
 * Contract that an adapter relies on for view types. It answers stability and load-more queries,
 * maps positions to view types, and creates, binds and unbinds holders. Through ViewMonitor it
 * also receives attach and detach events.
 */
package com.obtazo.talent.supports.recycler.types;

import android.view.ViewGroup;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.binder.AbstractBinder;
import com.obtazo.talent.supports.recycler.binder.ViewMonitor;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;

import java.util.List;

/**
 * Build-in binding interface
 */
public interface ViewTypeProvider<D> extends ViewMonitor<D>{
    boolean hasStableId();

    boolean isEnableLoadMore();

    int getItemViewType(RecyclerAdapter<D> adapter, int position);

    ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerAdapter<D> adapter, int position, ViewTypeHolder holder, List<Object> payloads);

    void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder);

    /**
     * Lookups return the binder matching a binder class or a view type, or null when none is
     * known.
     */
    AbstractBinder<D, ?> findViewBinderByClass(Class<?> clazz);

    AbstractBinder<D, ?> findViewBinderByType(int viewType);
}
