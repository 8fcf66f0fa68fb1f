/*
 * Multi-type provider for items that implement MultiViewTypeEntry, where each item reports its own
 * view type instead of a handler deciding it. All register overloads funnel into register(int,
 * AbstractBinder), which stores a binder in the base class's type table. Layout ids are wrapped in
 * an inflating creator, and creators are bundled with performer, injector and monitor into a
 * ViewTypeBinder. Configuration methods return this for chaining, and class lookups scan the table
 * the registrations fill.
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
import com.obtazo.talent.supports.recycler.listener.ViewEventPerformer;
import com.obtazo.talent.supports.recycler.mark.MultiViewTypeEntry;

public class MultiEntryProvider extends BaseMultiViewTypeProvider<MultiViewTypeEntry> {

    /**
     * Any LoadMoreBinder subclass resolves to the binder stored under the load-more view type.
     * Other classes need an exact runtime-class match, so a subclass of a registered binder class
     * returns null.
     */
    @Override
    public AbstractBinder<MultiViewTypeEntry, ?> findViewBinderByClass(Class<?> clazz) {
        // -2 is the load-more view type
        if (LoadMoreBinder.class.isAssignableFrom(clazz))
            return mTypes.get(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);

        // The first exact match in index order wins when several view types share one binder
        // class.
        for (int i = 0; i < mTypes.size(); i++) {
            AbstractBinder<MultiViewTypeEntry, ?> binder = mTypes.valueAt(i);
            if (binder.getClass().equals(clazz))
                return binder;
        }
        return null;
    }

    @Override
    public int resolveItemViewType(RecyclerAdapter<MultiViewTypeEntry> adapter, int position) {
        // The item's own getItemViewType must equal a viewType registered here. For example, an
        // entry reporting 3 is served by whatever was passed to register(3, ...). A null item at
        // that position would throw NullPointerException here.
        return adapter.getItem(position).getItemViewType();
    }

    @Override
    public final MultiEntryProvider register(int viewType, AbstractBinder<MultiViewTypeEntry, ?> binder) {
        super.register(viewType, binder);
        return this;
    }

    /**
     * This and the other configuration overrides only narrow the return type to MultiEntryProvider
     * so chained calls keep access to the register overloads.
     */
    @Override
    public MultiEntryProvider setHasStableIds(boolean hasStableId) {
        super.setHasStableIds(hasStableId);
        return this;
    }

    @Override
    public MultiEntryProvider setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    @Override
    public MultiEntryProvider enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    @Override
    public MultiEntryProvider enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    /**
     * Layout-only registration. Performer, injector and monitor are all passed as null.
     */
    public MultiEntryProvider register(int viewType, int layoutId) {
        return register(viewType, layoutId, null, null, null);
    }

    @Override
    public MultiEntryProvider enableLoadMore(LoadMoreBinder<MultiViewTypeEntry> binder) {
        super.enableLoadMore(binder);
        return this;
    }

    @Override
    public MultiEntryProvider enableUnknownViewType(AbstractBinder.Target<MultiViewTypeEntry> target) {
        super.enableUnknownViewType(target);
        return this;
    }

    /**
     * The injector is typed on a subtype D of the entry, letting it bind a concrete entry class.
     * The performer and monitor stay typed on MultiViewTypeEntry itself.
     */
    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, int layoutId,
                                                                      ViewInjector.MultiEntry<D> injector) {
        return register(viewType, layoutId, null, injector, null);
    }

    public MultiEntryProvider register(int viewType, int layoutId,
                                       ViewEventPerformer<MultiViewTypeEntry> performer) {
        return register(viewType, layoutId, performer, null, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, int layoutId,
                                                                      ViewEventPerformer<MultiViewTypeEntry> performer,
                                                                      ViewInjector.MultiEntry<D> injector) {
        return register(viewType, layoutId, performer, injector, null);
    }

    /**
     * Creator-only registration. The four creator overloads pass null for each part they do not
     * take and reach the five-argument creator form.
     */
    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> creator) {
        return register(viewType, creator, null, null, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> creator,
                                                                      ViewInjector.MultiEntry<D> injector) {
        return register(viewType, creator, null, injector, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> creator,
                                                                      ViewEventPerformer<MultiViewTypeEntry> performer) {
        return register(viewType, creator, performer, null, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> creator,
                                                                      ViewEventPerformer<MultiViewTypeEntry> performer,
                                                                      ViewInjector.MultiEntry<D> injector) {
        return register(viewType, creator, performer, injector, null);
    }

    /**
     * The anonymous creator captures the final layoutId and inflates a new holder into parent each
     * time one is requested. The adapter argument is not used.
     */
    public<D extends MultiViewTypeEntry> MultiEntryProvider register(final int viewType, final int layoutId,
                                       ViewEventPerformer<MultiViewTypeEntry> performer, ViewInjector.MultiEntry<D> injector,
                                       ViewMonitor<MultiViewTypeEntry> monitor) {
        return register(viewType, new ViewTypeCreator<MultiViewTypeEntry>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<MultiViewTypeEntry> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(layoutId, parent);
            }
        }, performer, injector, monitor);
    }

    public<D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> creator,
                                                                     ViewEventPerformer<MultiViewTypeEntry> performer,
                                                                     ViewInjector.MultiEntry<D> injector,
                                                                     ViewMonitor<MultiViewTypeEntry> monitor) {
        // Every chain ends by bundling the parts into one ViewTypeBinder stored under viewType.
        return register(viewType, new ViewTypeBinder<>(creator, performer, injector, monitor));
    }
}
