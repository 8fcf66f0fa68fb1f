/*
 * Picks the view type at a position, given the declaring provider and the adapter.
 */
package com.obtazo.talent.supports.recycler.listener;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.types.MultiDeclareProvider;

public interface TypeDeclareHandler<D> {
    int resolveItemViewType(MultiDeclareProvider<D> provider, RecyclerAdapter<D> adapter, int position);
}
