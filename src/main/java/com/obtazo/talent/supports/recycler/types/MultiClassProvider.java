/*
 * Chooses a view type from each item's runtime class: registering a class appends it to
 * mClassTypes, and its index there becomes the key for its binder in mTypes. resolveItemViewType
 * takes the item from the adapter, maps null to Void.class, and looks the class up exactly, then,
 * when mEnableSearchSuper is set, through registered supertypes in registration order. Unmatched
 * classes yield UN_KNOWN_VIEW_TYPE and so depend on the fallback binder. The register overloads
 * fill absent parts with null and end in register(Class, AbstractBinder), which rejects a class
 * registered twice.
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

import java.util.ArrayList;
import java.util.List;

public class MultiClassProvider extends BaseMultiViewTypeProvider<Object> {
    /**
     * Index i holds the class whose binder is registered under view type i, so registration order
     * fixes the types.
     */
    public final List<Class<?>> mClassTypes = new ArrayList<>();
    /**
     * While false, only an exact class match counts.
     */
    public boolean mEnableSearchSuper;

    @Override
    public int resolveItemViewType(RecyclerAdapter<Object> adapter, int position) {
        Object dataItem = adapter.getItem(position);
        // Null items are looked up as Void.class, so registering Void.class gives them a binder.
        Class<?> clazz = dataItem == null ? Void.class : dataItem.getClass();
        return getItemViewTypeByClass(clazz);
    }

    private int getItemViewTypeByClass(Class<?> clazz) {
        // Exact match comes first: with String and CharSequence registered in that order, a String
        // item gets 0 even with supertype search on.
        int index = mClassTypes.indexOf(clazz);
        if (index >= 0) {
            return index;
        }
        if (!mEnableSearchSuper) {
            return UN_KNOWN_VIEW_TYPE;
        }
        int size = mClassTypes.size();
        // Supertype search returns the earliest registered match; with Object at 0 and Number at
        // 1, an Integer item gets 0, so a broader class registered first shadows narrower ones.
        for (int i = 0; i < size; i++) {
            Class<?> rClazz = mClassTypes.get(i);
            if (rClazz.isAssignableFrom(clazz)) {
                return i;
            }
        }
        return UN_KNOWN_VIEW_TYPE;
    }

    @Override
    public AbstractBinder<Object, ?> findViewBinderByClass(Class<?> declareClass) {
        // Uses the same exact-then-supertype lookup as items do, then falls back to
        // mUnknownBinder, which may itself be null.
        int index = getItemViewTypeByClass(declareClass);
        // An unmatched class gives UN_KNOWN_VIEW_TYPE here, which finds a binder only if one was
        // registered under that key.
        AbstractBinder<Object, ?> binder = mTypes.get(index);
        if (binder != null) {
            return binder;
        }
        return mUnknownBinder;
    }

    @Override
    public void reset() {
        // Class list and binders are cleared together because indexes in one are keys in the
        // other; mEnableSearchSuper keeps its value.
        mClassTypes.clear();
        super.reset();
    }

    public MultiClassProvider enableSearchSuper(boolean enable) {
        this.mEnableSearchSuper = enable;
        return this;
    }

    @Override
    public final MultiClassProvider register(int viewType, AbstractBinder<Object, ?> viewTypeBinder) {
        super.register(viewType, viewTypeBinder);
        return this;
    }

    /**
     * 根据item的class声明register binder
     *
     * @param declareClass the class of the items to bind
     * @param viewType     the layout to inflate for those items
     * @return this provider
     */
    public MultiClassProvider register(Class<?> declareClass, int viewType) {
        // The cast chooses the performer overload; with a bare null the call would be ambiguous.
        return register(declareClass, viewType, (ViewEventPerformer<Object>) null, null);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, int viewType, ViewInjector.Any<D> viewInjector) {
        return register(declareClass, viewType, null, viewInjector, null);
    }

    public MultiClassProvider register(Class<?> declareClass, int viewType, ViewEventPerformer<Object> performer) {
        return register(declareClass, viewType, performer, null);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, int viewType, ViewEventPerformer<Object> performer, ViewInjector.Any<D> viewInjector) {
        return register(declareClass, viewType, performer, viewInjector, null);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, final int viewType, ViewEventPerformer<Object> performer, ViewInjector.Any<D> viewInjector, ViewMonitor<Object> viewMonitor) {
        // The creator captures the layout value and inflates it for every new holder of this
        // class.
        return register(declareClass, new ViewTypeCreator<Object>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<Object> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(viewType, parent);
            }
        }, performer, viewInjector, viewMonitor);
    }

    /**
     * 通过item的class申明register.
     *
     * @param declareClass the class of the items to bind
     * @param creator      creates the holders for those items
     * @return this provider
     */
    public <D> MultiClassProvider register(Class<D> declareClass, ViewTypeCreator<Object> creator) {
        return register(declareClass, creator, null, null, null);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, ViewTypeCreator<Object> creator, ViewInjector.Any<D> injector) {
        return register(declareClass, creator, null, injector, null);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, ViewTypeCreator<Object> creator, ViewEventPerformer<Object> performer) {
        return register(declareClass, creator, performer, null);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, ViewTypeCreator<Object> creator, ViewEventPerformer<Object> performer, ViewInjector.Any<D> injector) {
        return register(declareClass, creator, performer, injector, null);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, ViewTypeCreator<Object> creator, ViewEventPerformer<Object> performer, ViewInjector.Any<D> injector, ViewMonitor<Object> viewMonitor) {
        // Builds one ViewTypeBinder from whichever parts were given.
        ViewTypeBinder<Object, D> binder = new ViewTypeBinder<>(creator, performer, injector, viewMonitor);
        return register(declareClass, binder);
    }

    public <D> MultiClassProvider register(Class<D> declareClass, AbstractBinder<Object, D> viewTypeBinder) {
        // Registering the same class twice throws IllegalArgumentException; a subclass of a
        // registered class counts as a new class.
        int index = mClassTypes.indexOf(declareClass);
        if (index >= 0) {
            throw new IllegalArgumentException("class for [" + declareClass + "] had registered yet");
        }
        // The new type is the list size before adding, so the first class gets 0, the second 1,
        // and so on.
        index = mClassTypes.size();
        mClassTypes.add(declareClass);
        register(index, viewTypeBinder);
        return this;
    }

    /**
     * The overrides below only call super and return this class for chaining.
     */
    public MultiClassProvider setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        return this;
    }

    public MultiClassProvider setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    public MultiClassProvider enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    public MultiClassProvider enableLoadMore(LoadMoreBinder<Object> loadingBinder) {
        super.enableLoadMore(loadingBinder);
        return this;
    }

    public MultiClassProvider enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    public MultiClassProvider enableUnknownViewType(AbstractBinder.Target<Object> unknownBinder) {
        super.enableUnknownViewType(unknownBinder);
        return this;
    }
}
