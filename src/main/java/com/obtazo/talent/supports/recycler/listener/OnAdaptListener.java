package com.obtazo.talent.supports.recycler.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets code outside the adapter follow when the adapter is attached to or detached from a
 * RecyclerView.
 */
public interface OnAdaptListener {

    /**
     * Called when the adapter gets attached to a RecyclerView.
     *
     * @param recyclerView The RecyclerView instance the adapter is attached to.
     * @see #onDetachedFromRecyclerView(RecyclerView)
     */
    void onAttachedToRecyclerView(RecyclerView recyclerView);

    /**
     * Called when the adapter gets detached from a RecyclerView.
     *
     * @param recyclerView The RecyclerView instance the adapter is detached from.
     * @see #onAttachedToRecyclerView(RecyclerView)
     */
    void onDetachedFromRecyclerView(RecyclerView recyclerView);
}
