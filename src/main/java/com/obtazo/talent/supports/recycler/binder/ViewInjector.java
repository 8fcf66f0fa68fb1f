package com.obtazo.talent.supports.recycler.binder;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.obtazo.talent.supports.recycler.mark.MultiViewTypeEntry;

import java.util.List;

/**
 * 数据绑定器
 *
 * @param <D> {@link com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter} 数据源模型
 * @param <F> 实际处理的模型, 是{@link D}的继子类
 */
public interface ViewInjector<D, F extends D> {
    /**
     * 数据绑定操作
     *
     * @param adapter  数据适配器接口
     * @param data     对象数据
     * @param payloads 结构信息列表
     * @param holder   ViewHolder
     */
    void onBindViewHolder(RecyclerAdapter<D> adapter, F data, ViewTypeHolder holder, List<Object> payloads);

    /**
     * 数据解绑，比如广播，定时器...
     *
     * @param adapter 数据适配器接口
     * @param holder  ViewHolder
     */
    void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder);

    /**
     * 字节绑定器
     *
     * @param <D> 假定处理的数据类型，同{@link com.obtazo.talent.supports.recycler.binder.AbstractBinder}处理的数据类型
     */
    interface Any<D> extends ViewInjector<Object, D> {
    }

    /**
     * 字节绑定器
     *
     * @param <D> 假定处理的数据类型，同{@link com.obtazo.talent.supports.recycler.binder.AbstractBinder}处理的数据类型
     */
    interface MultiEntry<D extends MultiViewTypeEntry> extends ViewInjector<MultiViewTypeEntry, D> {
    }

    /**
     * 字节绑定器
     *
     * @param <D> 假定处理的数据类型，同{@link com.obtazo.talent.supports.recycler.binder.AbstractBinder}处理的数据类型
     */
    interface Target<D> extends ViewInjector<D, D> {
    }
}
