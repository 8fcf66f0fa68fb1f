/*
 * Routes each RecyclerAdapter callback to the binder registered for a holder's view type, kept in
 * the mTypes sparse array keyed by type. getItemViewType reserves the slot right after the data
 * for the load-more binder when one is registered, and leaves every other position to the
 * subclass's resolveItemViewType. When no binder matches a type, mUnknownBinder takes its place if
 * set; without it, create, bind and attach throw, while detach and unbind just skip. Binders, the
 * load-more binder and the fallback are set up through chained calls, and adapt() wraps this
 * provider in a new RecyclerAdapter.
 */
package com.obtazo.talent.supports.recycler.types;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Space;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.binder.AbstractBinder;
import com.obtazo.talent.supports.recycler.binder.DefaultLoadMoreBinder;
import com.obtazo.talent.supports.recycler.binder.LoadMoreBinder;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;

import java.util.List;

@SuppressWarnings("unchecked")
public abstract class BaseMultiViewTypeProvider<D> implements ViewTypeProvider<D> {
    /**
     * Shared fallback that creates a zero-sized Space and binds nothing, so unmatched items take
     * no room on screen; this one instance serves every provider that calls
     * enableUnknownViewType().
     */
    public static final AbstractBinder<?, ?> UNKNOWN_VIEW_BINDER = new AbstractBinder.Target<Object>() {

        @Override
        public ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<Object> adapter, ViewGroup parent) {
            Space space = new Space(parent.getContext());
            space.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            return new ViewTypeHolder(space);
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter<Object> adapter, Object data, ViewTypeHolder holder, List<Object> payloads) {
            //do nothing
        }
    };
    /**
     * Returned for positions past the load-more slot and, in subclasses, for items that no
     * registered binder claims.
     */
    public static final int UN_KNOWN_VIEW_TYPE = -1;
    /**
     * Reported through hasStableId(); stays false until setHasStableIds(true) is called.
     */
    public boolean hasStableIds = false;
    /**
     * Binders keyed by view type; the load-more binder lives here too under its own type, which is
     * how isEnableLoadMore detects it.
     */
    public final SparseArray<AbstractBinder<D, ?>> mTypes = new SparseArray<>();
    /**
     * Fallback used when mTypes has no binder for a type; while null, such types make create, bind
     * and attach throw.
     */
    public AbstractBinder<D, D> mUnknownBinder;

    /**
     * Resolves the view type of the item at the given position, used for finding its binder
     *
     * @param adapter  the adapter holding the items
     * @param position position of the item
     * @return the view type of the item
     */
    public abstract int resolveItemViewType(RecyclerAdapter<D> adapter, int position);

    /**
     * Each call builds a new RecyclerAdapter over this provider; the cast only widens the static
     * type.
     */
    public final RecyclerAdapter<D> adapt() {
        return new RecyclerAdapter<>((ViewTypeProvider<D>) this);
    }

    @Override
    public final void onAttachToWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        // Looks up by the type the holder was created with; a missing binder with no fallback
        // throws NullPointerException.
        int type = holder.getItemViewType();
        AbstractBinder<D, ?> viewTypeBinder = findViewBinderByType(type);
        if (viewTypeBinder == null) {
            if (mUnknownBinder == null)
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + type);
            else
                mUnknownBinder.onAttachToWindow(adapter, holder);
        } else
            viewTypeBinder.onAttachToWindow(adapter, holder);
    }

    @Override
    public final void onDetachFromWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        // Unlike attach, a type with neither a binder nor a fallback is ignored here instead of
        // throwing.
        int type = holder.getItemViewType();
        AbstractBinder<D, ?> viewTypeBinder = findViewBinderByType(type);
        if (viewTypeBinder == null) {
            if (mUnknownBinder != null) {
                mUnknownBinder.onDetachFromWindow(adapter, holder);
            }
        } else
            viewTypeBinder.onDetachFromWindow(adapter, holder);
    }

    @Override
    public final void onBindViewHolder(RecyclerAdapter<D> adapter, int position, ViewTypeHolder holder, List<Object> payloads) {
        // The binder gets the adapter and position rather than the item itself.
        int type = holder.getItemViewType();
        AbstractBinder<D, ?> viewTypeBinder = findViewBinderByType(type);
        if (viewTypeBinder == null) {
            if (mUnknownBinder == null) {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + type);
            } else {
                mUnknownBinder.onBindViewHolder(adapter, position, holder, payloads);
            }
        } else
            viewTypeBinder.onBindViewHolder(adapter, position, holder, payloads);
    }

    @Override
    public final ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so it may be the load-more type or
        // UN_KNOWN_VIEW_TYPE; the latter succeeds only through mUnknownBinder unless a binder is
        // registered under that key.
        AbstractBinder<D, ?> viewTypeBinder = findViewBinderByType(viewType);
        ViewTypeHolder holder;
        if (viewTypeBinder == null) {
            if (mUnknownBinder == null) {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + viewType);
            } else {
                holder = mUnknownBinder.onCreateViewHolder(adapter, parent);
            }
        } else {
            holder = viewTypeBinder.onCreateViewHolder(adapter, parent);
        }
        // A binder that returns null for its holder fails here rather than later inside
        // RecyclerView.
        if (holder != null)
            return holder;
        throw new NullPointerException("ViewHolder returned from " + viewTypeBinder + " for ViewType =" + viewType + " is null!");
    }

    @Override
    public final void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        // As with detach, unmatched types are skipped silently.
        int type = holder.getItemViewType();
        AbstractBinder<D, ?> viewTypeBinder = findViewBinderByType(type);
        if (viewTypeBinder == null) {
            if (mUnknownBinder != null) {
                mUnknownBinder.onUnbindViewHolder(adapter, holder);
            }
        } else
            viewTypeBinder.onUnbindViewHolder(adapter, holder);

    }

    @Override
    public final AbstractBinder<D, ?> findViewBinderByType(int type) {
        // SparseArray.get gives null for an unregistered type, which the dispatch methods treat as
        // a cue to use mUnknownBinder.
        return mTypes.get(type);
    }

    @Override
    public final int getItemViewType(RecyclerAdapter<D> adapter, int position) {
        // With load-more on and 5 items, positions 0 to 4 go to resolveItemViewType, position 5 is
        // the load-more type and anything beyond is UN_KNOWN_VIEW_TYPE.
        if (isEnableLoadMore()) {
            int size = adapter.getCollections().size();
            if (position == size) {
                // the item right after the data is the load-more item
                return LoadMoreBinder.VIEW_TYPE_LOAD_MORE;
            } else if (position > size) {
                return UN_KNOWN_VIEW_TYPE;
            }
        }
        return resolveItemViewType(adapter, position);
    }

    @Override
    public final boolean hasStableId() {
        return hasStableIds;
    }

    public BaseMultiViewTypeProvider<D> setHasStableIds(boolean hasStableIds) {
        this.hasStableIds = hasStableIds;
        return this;
    }

    @Override
    public final boolean isEnableLoadMore() {
        // Load-more is on exactly when a binder sits under its type, so reset() turns it off as
        // well.
        return findViewBinderByType(LoadMoreBinder.VIEW_TYPE_LOAD_MORE) != null;
    }

    public BaseMultiViewTypeProvider<D> setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        // Needs enableLoadMore to have run first; otherwise, or if something other than a
        // LoadMoreBinder sits under that type, it throws IllegalArgumentException.
        AbstractBinder<D, ?> binder = findViewBinderByType(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
        if (binder != null && binder instanceof LoadMoreBinder<?>) {
            LoadMoreBinder<D> loadMoreBinder = (LoadMoreBinder<D>) binder;
            loadMoreBinder.setLoadMoreListener(listener);
        } else
            throw new IllegalArgumentException("can not find loadMore viewType,please enable loadMore function before you set listener");
        return this;
    }

    public BaseMultiViewTypeProvider<D> enableLoadMore() {
        // Uses DefaultLoadMoreBinder; calling either overload again replaces the earlier load-more
        // binder.
        return enableLoadMore(new DefaultLoadMoreBinder());
    }

    public BaseMultiViewTypeProvider<D> enableLoadMore(LoadMoreBinder<D> loadingBinder) {
        return register(LoadMoreBinder.VIEW_TYPE_LOAD_MORE, loadingBinder);
    }

    public BaseMultiViewTypeProvider<D> enableUnknownViewType() {
        // The cast is unchecked; the shared binder never reads the item it is handed.
        mUnknownBinder = (AbstractBinder<D, D>) UNKNOWN_VIEW_BINDER;
        return this;
    }

    public BaseMultiViewTypeProvider<D> enableUnknownViewType(AbstractBinder.Target<D> unknownBinder) {
        mUnknownBinder = unknownBinder;
        return this;
    }

    public BaseMultiViewTypeProvider<D> disableUnKnowViewType() {
        mUnknownBinder = null;
        return this;
    }

    public BaseMultiViewTypeProvider<D> register(int viewType, AbstractBinder<D, ?> binder) {
        // An existing binder under viewType is replaced, not kept.
        mTypes.put(viewType, binder);
        return this;
    }

    public void reset() {
        // Drops every binder, the load-more one included, and the fallback; hasStableIds keeps its
        // value.
        mTypes.clear();
        disableUnKnowViewType();
    }
}
