/*
 * Callback that receives the adapter, the clicked holder and its position.
 */
package com.obtazo.talent.supports.recycler.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClicked(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder viewHolder, int position);
}
