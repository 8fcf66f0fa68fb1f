package com.obtazo.talent.supports.recycler.listener;

import android.view.ViewGroup;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;

/**
 * Hook for wiring events, such as listeners, onto a holder's views when the caller needs the
 * adapter and parent.
 */
public interface ViewEventPerformer<D> {
    /**
     * Perform view events
     *
     * @param adapter   an adapter for data management
     * @param holder    the holder whose views get the events
     * @param viewGroup the parent view group
     */
    void onPerformEvent(RecyclerAdapter<D> adapter, ViewTypeHolder holder, ViewGroup viewGroup);
}
