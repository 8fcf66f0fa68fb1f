/*
 * Offers static entry points that create the various view-type providers, plus a builder for the
 * single-view-type case that collects optional parts and assembles them into a RecyclerAdapter.
 * The asMulti methods only construct providers, while asSingle wraps either a caller's
 * ViewTypeCreator or a layout id in a SingleTypeBuilder. The builder's setters can be called in
 * any order, because nothing is combined until adapt() runs.
 */
package com.obtazo.talent.supports.recycler.adapter;

import android.view.ViewGroup;

import com.obtazo.talent.supports.recycler.binder.DefaultLoadMoreBinder;
import com.obtazo.talent.supports.recycler.binder.LoadMoreBinder;
import com.obtazo.talent.supports.recycler.binder.ViewInjector;
import com.obtazo.talent.supports.recycler.binder.ViewMonitor;
import com.obtazo.talent.supports.recycler.binder.ViewTypeCreator;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;
import com.obtazo.talent.supports.recycler.listener.TypeDeclareHandler;
import com.obtazo.talent.supports.recycler.listener.ViewEventPerformer;
import com.obtazo.talent.supports.recycler.types.MultiAutoDeclareProvider;
import com.obtazo.talent.supports.recycler.types.MultiClassProvider;
import com.obtazo.talent.supports.recycler.types.MultiDeclareProvider;
import com.obtazo.talent.supports.recycler.types.MultiEntryProvider;
import com.obtazo.talent.supports.recycler.types.SingleViewTypeProvider;

public class RecyclerAdapterFactory {

    /**
     * asMultiCustom List-Object Wrapper
     */
    public static MultiEntryProvider asMultiEntry() {
        return new MultiEntryProvider();
    }

    /**
     * asMultiCustom WithoutEntry
     *
     * @return {@link MultiClassProvider}
     */
    public static MultiClassProvider asMultiClass() {
        return new MultiClassProvider();
    }

    /**
     * asMultiCustom with {@link TypeDeclareHandler}
     */
    public static <D> MultiDeclareProvider<D> asMultiCustom(TypeDeclareHandler<D> declare) {
        return new MultiDeclareProvider<>(declare);
    }

    public static <D> MultiAutoDeclareProvider<D> asMultiCustom() {
        return new MultiAutoDeclareProvider<>();
    }

    /**
     * the ViewType will be single
     * <p>
     * use {@link ViewTypeCreator}
     * </p>
     *
     * @param creator create new ViewHolder
     */
    public static <D> SingleTypeBuilder<D> asSingle(ViewTypeCreator creator) {
        return new SingleTypeBuilder<>(creator);
    }

    /**
     * the ViewType will be single
     * <p>
     * use Layout id
     * </p>
     *
     * @param layoutId the layout resId
     */
    public static <D> SingleTypeBuilder<D> asSingle(final int layoutId) {
        return new SingleTypeBuilder<>(new ViewTypeCreator<D>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
                // Inflates a fresh holder from the given layout each time the adapter needs one.
                return ViewTypeHolder.inflate(layoutId, parent);
            }
        });
    }

    public static class SingleTypeBuilder<D> {
        public final ViewTypeCreator mCreator;
        public LoadMoreBinder.LoadMoreListener mLoadMoreListener;
        public ViewInjector.Target<D> mInjector;
        public ViewEventPerformer<D> mPerformer;
        public ViewMonitor<D> mMonitor;
        public boolean hasStableId;
        public LoadMoreBinder<D> mLoadMoreBinder;

        public SingleTypeBuilder(ViewTypeCreator creator) {
            // A creator is required, so a null one is rejected at construction.
            if (creator == null) throw new IllegalArgumentException();
            mCreator = creator;
        }

        public RecyclerAdapter<D> adapt() {
            // Each call builds a new provider and adapter, but they share the injector, monitor,
            // performer and load-more binder objects that this builder holds.
            SingleViewTypeProvider<D> provider = new SingleViewTypeProvider<>(mCreator, mInjector, mMonitor);

            // set ViewEvent
            if (mPerformer != null) {
                provider.setViewEventPerformer(mPerformer);
            }

            // if enable loadMore
            if (mLoadMoreBinder != null) {
                // The load-more listener only takes effect together with a binder; set on its own,
                // it is ignored.
                if (mLoadMoreListener != null) {
                    mLoadMoreBinder.setLoadMoreListener(mLoadMoreListener);
                }
                provider.enableLoadMore(mLoadMoreBinder);
            }

            // Applied on every build and stays false unless hasStableId(true) was called.
            provider.setStableEntry(hasStableId);
            return new RecyclerAdapter<>(provider);
        }

        public SingleTypeBuilder<D> enableLoadMore() {
            // Replaces any binder set earlier, including one passed to the other overload.
            mLoadMoreBinder = new DefaultLoadMoreBinder<>();
            return this;
        }

        public SingleTypeBuilder<D> enableLoadMore(LoadMoreBinder<D> binder) {
            // Passing null means adapt() skips enabling load-more.
            mLoadMoreBinder = binder;
            return this;
        }

        public SingleTypeBuilder<D> hasStableId(boolean hasStableId) {
            this.hasStableId = hasStableId;
            return this;
        }

        public SingleTypeBuilder<D> injector(ViewInjector.Target<D> injector) {
            mInjector = injector;
            return this;
        }

        public SingleTypeBuilder<D> loadMoreListener(LoadMoreBinder.LoadMoreListener loadMoreListener) {
            mLoadMoreListener = loadMoreListener;
            return this;
        }

        public SingleTypeBuilder<D> monitor(ViewMonitor<D> monitor) {
            mMonitor = monitor;
            return this;
        }

        public SingleTypeBuilder<D> performer(ViewEventPerformer<D> performer) {
            mPerformer = performer;
            return this;
        }
    }
}
