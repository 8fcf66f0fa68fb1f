/*
 * Builds an AbstractBinder out of separate parts. The required ViewTypeCreator decides the type
 * and creates holders, and the optional ViewEventPerformer registers events when a holder is
 * created. The optional ViewInjector binds and unbinds data, and the optional ViewMonitor receives
 * attach and detach callbacks. Each hook forwards to its part and does nothing when that part is
 * null.
 */
package com.obtazo.talent.supports.recycler.binder;

import android.view.ViewGroup;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.obtazo.talent.supports.recycler.listener.ViewEventPerformer;

import java.util.List;

/**
 * 由创建器、事件处理、数据绑定和视图监视组合而成的绑定器
 *
 * @param <D> 数据源模型
 * @param <F> 实际处理的模型
 */
public final class  ViewTypeBinder<D, F extends D> extends AbstractBinder<D, F> {
    public final ViewTypeCreator<D> mCreator;
    public final ViewEventPerformer<D> mPerformer;
    public final ViewInjector<D, F> mInjector;
    public final ViewMonitor<D> mMonitor;

    /**
     * @param creator Item容器
     */
    public ViewTypeBinder(ViewTypeCreator<D> creator) {
        // With only a creator, typeOf and holder creation work, while binding, unbinding and the
        // window callbacks do nothing.
        this(creator, null, null, null);
    }

    /**
     * @param creator  Item容器
     * @param painter  事件处理
     * @param injector 数据绑定和清理
     * @param monitor  视图监视
     */
    public ViewTypeBinder(ViewTypeCreator<D> creator, ViewEventPerformer<D> painter, ViewInjector<D, F> injector, ViewMonitor<D> monitor) {
        super();
        this.mCreator = creator;
        this.mPerformer = painter;
        this.mInjector = injector;
        this.mMonitor = monitor;
        // The check runs after the assignments, but throwing here means no instance with a null
        // creator is ever returned.
        if (creator == null) {
            throw new IllegalArgumentException("ViewTypeCreator can not be null");
        }
    }

    @Override
    public boolean typeOf(RecyclerAdapter<D> adapter, int position) {
        return mCreator.typeOf(adapter, position);
    }

    @Override
    public ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
        // AbstractBinder.onCreateViewHolder calls this and then registerChildViewClickEvent, so
        // the performer runs right after the creator for each new holder.
        return mCreator.onCreateViewHolder(adapter, parent);
    }

    @Override
    public void registerChildViewClickEvent(RecyclerAdapter<D> adapter, ViewTypeHolder holder, ViewGroup parent) {
        if (this.mPerformer != null) {
            this.mPerformer.onPerformEvent(adapter, holder, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter<D> adapter, F data, ViewTypeHolder holder, List<Object> payloads) {
        if (this.mInjector != null) {
            this.mInjector.onBindViewHolder(adapter, data, holder, payloads);
        }
    }

    @Override
    public final void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        if (this.mInjector != null) {
            this.mInjector.onUnbindViewHolder(adapter, holder);
        }
    }

    @Override
    public final void onAttachToWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        if (this.mMonitor != null) {
            this.mMonitor.onAttachToWindow(adapter, holder);
        }
    }

    @Override
    public final void onDetachFromWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        if (this.mMonitor != null) {
            this.mMonitor.onDetachFromWindow(adapter, holder);
        }
    }
}
