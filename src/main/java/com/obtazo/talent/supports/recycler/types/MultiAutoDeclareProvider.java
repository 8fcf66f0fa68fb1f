/*
 * Lets the binders themselves decide which items they handle: resolveItemViewType asks each
 * registered binder's typeOf about the position and returns the key of the first that accepts.
 * Binders registered without an explicit type get the next free key, counted up from the entry
 * count. The layout and creator overloads fill a missing performer, injector or monitor with null
 * and all end in one that wraps the parts in a ViewTypeBinder. The setter overrides only narrow
 * the return type so chained calls stay on this class.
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

public class MultiAutoDeclareProvider<D> extends BaseMultiViewTypeProvider<D> {

    @Override
    public int resolveItemViewType(RecyclerAdapter<D> adapter, int position) {
        // SparseArray keeps keys in ascending order, so scanning from the end asks the highest
        // types first and the first binder to accept wins; the load-more binder is asked too.
        for (int index = mTypes.size() - 1; index >= 0; index--) {
            if (mTypes.valueAt(index).typeOf(adapter, position)) {
                return mTypes.keyAt(index);
            }
        }
        // No binder accepted the position; dispatch then relies on mUnknownBinder.
        return BaseMultiViewTypeProvider.UN_KNOWN_VIEW_TYPE;
    }

    @Override
    public AbstractBinder<D, ?> findViewBinderByClass(Class<?> declareClass) {
        // Any LoadMoreBinder class maps to whatever is registered under the load-more type, even
        // when that binder's own class differs.
        if (LoadMoreBinder.class.isAssignableFrom(declareClass)) {
            return mTypes.get(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
        }
        // Other binders must match the exact runtime class; a subclass or superclass of
        // declareClass is not found.
        for (int index = 0; index < mTypes.size(); index++) {
            AbstractBinder<D, ?> binder = mTypes.valueAt(index);
            if (binder.getClass().equals(declareClass))
                return binder;
        }
        return null;
    }

    @Override
    public final MultiAutoDeclareProvider<D> register(int viewType, AbstractBinder<D, ?> viewTypeBinder) {
        super.register(viewType, viewTypeBinder);
        return this;
    }

    public MultiAutoDeclareProvider<D> register(AbstractBinder<D, ?> viewTypeBinder) {
        // Uses the current entry count as the new type. For example, after register(a) and
        // register(b) plus enableLoadMore, the count is 3, so the next binder gets type 3 and type
        // 2 is skipped. A type already in use is skipped too, so the next free one upward is taken.
        int viewType = mTypes.size();
        while (mTypes.indexOfKey(viewType) >= 0) {
            viewType++;
        }
        super.register(viewType, viewTypeBinder);
        return this;
    }

    /**
     * viewType is only passed to ViewTypeHolder.inflate. The binder is keyed by the next free type
     * from mTypes.size(), not by this value.
     */
    public MultiAutoDeclareProvider<D> register(int viewType) {
        return register(viewType, null, null, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(final int viewType, ViewInjector<D, F> viewInjector) {
        // The creator captures viewType and inflates it whenever a holder is needed; the binder
        // itself still gets an automatic key.
        return register(new ViewTypeCreator<D>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(viewType, parent);
            }
        }, viewInjector);
    }

    public MultiAutoDeclareProvider<D> register(int viewType, ViewEventPerformer<D> performer) {
        return register(viewType, performer, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(int viewType, ViewEventPerformer<D> performer, ViewInjector<D, F> viewInjector) {
        return register(viewType, performer, viewInjector, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(int viewType, ViewEventPerformer<D> performer, ViewInjector<D, F> viewInjector, ViewMonitor<D> viewMonitor) {
        // Same inflating creator as above, with performer, injector and monitor passed through.
        return register(new ViewTypeCreator<D>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(viewType, parent);
            }
        }, performer, viewInjector, viewMonitor);
    }

    public MultiAutoDeclareProvider<D> register(ViewTypeCreator<D> creator) {
        // The cast picks the performer overload; a bare null would match both two-argument creator
        // overloads and not compile.
        return register(creator, (ViewEventPerformer<D>) null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(ViewTypeCreator<D> creator, ViewInjector<D, F> viewInjector) {
        return register(creator, null, viewInjector);
    }

    public MultiAutoDeclareProvider<D> register(ViewTypeCreator<D> creator, ViewEventPerformer<D> performer) {
        return register(creator, performer, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(ViewTypeCreator<D> creator, ViewEventPerformer<D> performer, ViewInjector<D, F> viewInjector) {
        return register(creator, performer, viewInjector, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(ViewTypeCreator<D> creator, ViewEventPerformer<D> performer, ViewInjector<D, F> viewInjector, ViewMonitor<D> viewMonitor) {
        // Every creator-based overload ends here, building one ViewTypeBinder and registering it
        // under an automatic key.
        ViewTypeBinder<D, F> binder = new ViewTypeBinder<>(creator, performer, viewInjector, viewMonitor);
        return register(binder);
    }

    /**
     * The overrides below only call super and return this class for chaining.
     */
    public MultiAutoDeclareProvider<D> setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        return this;
    }

    public MultiAutoDeclareProvider<D> setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    public MultiAutoDeclareProvider<D> enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    public MultiAutoDeclareProvider<D> enableLoadMore(LoadMoreBinder<D> loadingBinder) {
        super.enableLoadMore(loadingBinder);
        return this;
    }

    public MultiAutoDeclareProvider<D> enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    public MultiAutoDeclareProvider<D> enableUnknownViewType(AbstractBinder.Target<D> unknownBinder) {
        super.enableUnknownViewType(unknownBinder);
        return this;
    }

}
