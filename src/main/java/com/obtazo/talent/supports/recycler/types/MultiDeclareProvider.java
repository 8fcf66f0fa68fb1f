/*
 * Routes each adapter position to a view type chosen by a caller-supplied handler and gathers many
 * register overloads into one binder registration. Layout-id overloads wrap the id in a creator
 * that inflates it. Creator overloads bundle creator, event performer, injector and monitor into a
 * ViewTypeBinder, and register(int, AbstractBinder) hands that binder to the base class's type
 * table. Every configuration method returns this so calls can be chained, and class lookups scan
 * the same table that registrations fill.
 */
package com.obtazo.talent.supports.recycler.types;

import android.view.ViewGroup;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.binder.AbstractBinder;
import com.obtazo.talent.supports.recycler.binder.LoadMoreBinder;
import com.obtazo.talent.supports.recycler.binder.ViewInjector;
import com.obtazo.talent.supports.recycler.binder.ViewMonitor;
import com.obtazo.talent.supports.recycler.binder.ViewTypeBinder;
import com.obtazo.talent.supports.recycler.binder.ViewTypeCreator;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.obtazo.talent.supports.recycler.listener.TypeDeclareHandler;
import com.obtazo.talent.supports.recycler.listener.ViewEventPerformer;

public class MultiDeclareProvider<D> extends BaseMultiViewTypeProvider<D> {
    /**
     * Decides the view type for each position. resolveItemViewType passes every call to it along
     * with this provider and the adapter, so the handler can inspect both.
     */
    public final TypeDeclareHandler<D> mTypeHandler;

    public MultiDeclareProvider(TypeDeclareHandler<D> handler) {
        this.mTypeHandler = handler;
    }

    /**
     * Load-more binders of any subclass are matched by type and answered with whatever is stored
     * under the load-more view type. Every other class must equal a registered binder's runtime
     * class exactly, so passing a subclass or superclass of a registered binder returns null.
     */
    @Override
    public AbstractBinder<D, ?> findViewBinderByClass(Class<?> clazz) {
        // -2 is the load-more view type
        if (LoadMoreBinder.class.isAssignableFrom(clazz))
            return mTypes.get(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);

        // Linear scan in the table's index order. The first exact match wins, so when two view
        // types share one binder class, the earlier entry is returned.
        for (int i = 0; i < mTypes.size(); i++) {
            AbstractBinder<D, ?> binder = mTypes.valueAt(i);
            if (binder.getClass().equals(clazz))
                return binder;
        }
        return null;
    }

    @Override
    public int resolveItemViewType(RecyclerAdapter<D> adapter, int position) {
        return mTypeHandler.resolveItemViewType(this, adapter, position);
    }

    @Override
    public final MultiDeclareProvider<D> register(int viewType, AbstractBinder<D, ?> binder) {
        // Final, so subclasses cannot replace the endpoint that every other register overload
        // reaches.
        super.register(viewType, binder);
        return this;
    }

    /**
     * This and the other configuration overrides only narrow the return type, so a chain keeps
     * access to the register overloads. The behaviour stays the base class's.
     */
    @Override
    public MultiDeclareProvider<D> setHasStableIds(boolean hasStableId) {
        super.setHasStableIds(hasStableId);
        return this;
    }

    @Override
    public MultiDeclareProvider<D> setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    @Override
    public MultiDeclareProvider<D> enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    @Override
    public MultiDeclareProvider<D> enableUnknownViewType(AbstractBinder.Target<D> target) {
        super.enableUnknownViewType(target);
        return this;
    }

    /**
     * Shortest form: a layout with no event performer, injector or monitor, each passed as null to
     * the five-argument layout overload.
     */
    public MultiDeclareProvider<D> register(int viewType, int layoutId) {
        return register(viewType, layoutId, null, null, null);
    }

    @Override
    public MultiDeclareProvider<D> enableLoadMore(LoadMoreBinder<D> binder) {
        super.enableLoadMore(binder);
        return this;
    }

    @Override
    public MultiDeclareProvider<D> enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, int layoutId,
                                                          ViewInjector<D, F> injector) {
        return register(viewType, layoutId, null, injector, null);
    }

    public MultiDeclareProvider<D> register(int viewType, int layoutId,
                                            ViewEventPerformer<D> performer) {
        return register(viewType, layoutId, performer, null, null);
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, int layoutId,
                                                          ViewEventPerformer<D> performer,
                                                          ViewInjector<D, F> injector) {
        return register(viewType, layoutId, performer, injector, null);
    }

    public MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> creator) {
        return register(viewType, creator, null, null, null);
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> creator,
                                                          ViewInjector<D, F> injector) {
        return register(viewType, creator, null, injector, null);
    }

    public MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> creator,
                                            ViewEventPerformer<D> performer) {
        return register(viewType, creator, performer, null, null);
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> creator,
                                                          ViewEventPerformer<D> performer,
                                                          ViewInjector<D, F> injector) {
        return register(viewType, creator, performer, injector, null);
    }

    /**
     * The anonymous creator captures layoutId, which is why it is final. It inflates a fresh
     * holder into parent on every onCreateViewHolder call and ignores the adapter argument.
     */
    public <F extends D> MultiDeclareProvider<D> register(final int viewType, final int layoutId,
                                                          ViewEventPerformer<D> performer,
                                                          ViewInjector<D, F> injector,
                                                          ViewMonitor<D> monitor) {
        return register(viewType, new ViewTypeCreator<D>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(layoutId, parent);
            }
        }, performer, injector, monitor);
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> creator,
                                                          ViewEventPerformer<D> performer,
                                                          ViewInjector<D, F> injector,
                                                          ViewMonitor<D> monitor) {
        // Final step of every chain: the four parts become one ViewTypeBinder stored under
        // viewType.
        return register(viewType, new ViewTypeBinder<>(creator, performer, injector, monitor));
    }

}
