package com.obtazo.talent.supports.recycler.binder;

import android.view.ViewGroup;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.obtazo.talent.supports.recycler.mark.MultiViewTypeEntry;

import java.util.List;

/**
 * 数据绑定接口，控制创建和绑定
 *
 * @param <D> 该绑定器所处理的数据模型
 * @param <F> 该绑定器所处理的数据模型，是{@link D}子类
 */
public abstract class AbstractBinder<D, F extends D> implements TypeDecider<D> {
    /**
     * 创建当前绑定器的ItemView，这里不应该处理任何视图数据逻辑
     *
     * @param adapter 数据适配器接口
     * @param parent  父控件
     * @return ViewTypeHolder
     */
    public abstract ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<D> adapter, ViewGroup parent);

    /**
     * 注册View监听事件
     *
     * @param adapter 数据适配器接口
     * @param holder  ViewHolder
     * @param parent  父控件
     */
    public void registerChildViewClickEvent(RecyclerAdapter<D> adapter, ViewTypeHolder holder, ViewGroup parent) {
    }

    /**
     * 视图的创建和事件注册;与之关联的Item创建完成（注册后的View可响应事件）.
     *
     * @param adapter 数据适配器接口
     * @param parent  父控件
     * @return ViewTypeHolder
     */
    public final ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
        // The holder is created before click events are registered, so registerChildViewClickEvent
        // always gets a built holder. The method is final, so subclasses cannot change this order.
        final ViewTypeHolder finder = onCreateViewTypeHolder(adapter, parent);
        registerChildViewClickEvent(adapter, finder, parent);
        return finder;
    }

    /**
     * 数据绑定到视图前的准备，加载更多视图没有对应的数据
     *
     * @param adapter  数据适配器接口
     * @param position 角标
     * @param holder   ViewHolder
     * @param payloads 结构信息列表
     */
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerAdapter<D> adapter, int position, ViewTypeHolder holder,
                                       List<Object> payloads) {
        // The load-more row has no data item behind it. It is bound with null data instead of
        // calling adapter.getItem(position).
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            onBindViewHolder(adapter, null, holder, payloads);
        } else {
            // This cast is unchecked at runtime. A wrong type only fails later, where the subclass
            // uses data as F, so typeOf must send only matching positions to this binder.
            onBindViewHolder(adapter, (F) adapter.getItem(position), holder, payloads);
        }
    }

    /**
     * 数据绑定操作
     *
     * @param adapter  数据适配器接口
     * @param data     对象数据
     * @param payloads 结构信息列表
     * @param holder   ViewHolder
     */
    public abstract void onBindViewHolder(RecyclerAdapter<D> adapter, F data, ViewTypeHolder holder, List<Object> payloads);

    /**
     * 数据解绑，比如广播，定时器
     *
     * @param adapter 数据适配器接口
     * @param holder  ViewHolder
     */
    public void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
    }


    /**
     * 回调通知当前绑定器所绑定的视图正在添加到视图树
     *
     * @param adapter 数据适配器接口
     * @param holder  ViewHolder
     */
    public void onAttachToWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
    }

    /**
     * 回调通知当前绑定器所绑定的视图正在从视图树移除
     *
     * @param adapter 数据适配器接口
     * @param holder  ViewHolder
     */
    public void onDetachFromWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
    }

    @Override
    public boolean typeOf(RecyclerAdapter<D> adapter, int position) {
        return false;
    }

    /**
     * The binder's data type is the same as the adapter's, so no narrowing takes place.
     */
    public abstract static class Target<D> extends AbstractBinder<D, D> {
    }

    /**
     * The adapter holds MultiViewTypeEntry items, and this binder handles the subtype D of them.
     */
    public abstract static class MultiEntry<D extends MultiViewTypeEntry> extends AbstractBinder<MultiViewTypeEntry, D> {
    }

    /**
     * The adapter's data type is Object, and this binder handles items it casts to D.
     */
    public abstract static class Any<D> extends AbstractBinder<Object, D> {
    }
}
