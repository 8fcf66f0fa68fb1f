package com.obtazo.talent.supports.recycler.binder;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;

/**
 * View的结构和编辑
 *
 * @param <D> 数据类型
 */
public abstract class ViewTypeCreator<D> implements TypeDecider<D> {

    /**
     * 创建一个ViewHolder
     *
     * @param adapter  RecyclerAdapter 数据适配器接口
     * @param parent   父接口
     * @return 视图
     */
    @NonNull
    public abstract ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent);

    @Override
    public boolean typeOf(RecyclerAdapter<D> adapter, int position) {
        // Matches no position by default. A creator must override this for its ViewTypeBinder to
        // claim any row.
        return false;
    }
}
