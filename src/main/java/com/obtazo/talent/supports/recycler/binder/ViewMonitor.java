package com.obtazo.talent.supports.recycler.binder;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;

/**
 * View监视器回调,配合{@link com.obtazo.talent.supports.recycler.binder.ViewTypeBinder}使用
 *
 * @param <D> 处理的数据类型
 */
public interface ViewMonitor<D> {
    /**
     * 添加到视图树
     *
     * @param adapter RecyclerAdapter
     * @param holder  ViewTypeHolder
     */
    void onAttachToWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder);

    /**
     * 从视图树移除
     *
     * @param adapter RecyclerAdapter
     * @param holder  ViewTypeHolder
     */
    void onDetachFromWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder);
}
