/*
 * Runs a load-more footer row as a four-state machine held in mCurrentState. Each time the row is
 * bound in STATE_IDLE, it asks the LoadMoreListener for more data. The state moves to LOADING when
 * the listener returns true, stays IDLE when it returns false, and goes to COMPLETE when no
 * listener is set; any other state is simply reapplied to the views. switchState shows one of the
 * loading, error and completed children through ids supplied by a subclass, then records the state
 * through setCurrentState. refreshState rebinds the row, and a click on the error view repeats the
 * listener call.
 */
package com.obtazo.talent.supports.recycler.binder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.obtazo.talent.supports.recycler.holder.ViewFinder;
import com.obtazo.talent.supports.recycler.holder.ViewTypeHolder;

import java.util.List;

/**
 * 类可用作为RecyclerView的加载更多视图
 *
 * @param <D> RecyclerAdapter 数据类型
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class LoadMoreBinder<D> extends AbstractBinder<D, D> {
    /**
     * 加载更多的ID
     */
    @Keep
    public static final int VIEW_TYPE_LOAD_MORE = -2;

    /**
     * 空闲状态
     */
    @Keep
    public static final int STATE_IDLE = 0;

    /**
     * 加载中的状态
     */
    @Keep
    public static final int STATE_LOADING = 1;

    /**
     * 加载完成
     */
    @Keep
    public static final int STATE_COMPLETE = 2;

    /**
     * 加载错误的状态
     */
    @Keep
    public static final int STATE_ERROR = 3;

    /**
     * 加载更多的过程状态
     */
    @IntDef({STATE_IDLE, STATE_LOADING, STATE_COMPLETE, STATE_ERROR})
    public @interface State {
    }

    // There is one state per binder instance, shared by every holder it binds; assigning the field
    // directly bypasses setCurrentState and so never reaches the change listener.
    public int mCurrentState = STATE_IDLE;

    /**
     * 加载更多的监听
     */
    public LoadMoreListener mLoadMoreListener;

    /**
     * 状态改变监听
     */
    public OnStateChangedListener mOnStateChangedListener;

    /**
     * 添加加载更多的监听
     *
     * @param listener 监听实现
     */
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.mLoadMoreListener = listener;
    }

    /**
     * 状态改变监听
     *
     * @param listener 监听响应
     */
    public void setStateChangedListener(OnStateChangedListener listener) {
        this.mOnStateChangedListener = listener;
    }

    /**
     * 创建加载更多样式视图
     *
     * @param adapter Recycler 适配器
     * @param parent  加载更多样式视图所属父控件
     * @return 视图
     */
    public abstract View createLoadMoreView(RecyclerAdapter<?> adapter, ViewGroup parent);

    /**
     * 获取加载中视图ID
     *
     * @return 视图ID
     */
    public abstract int getLoadingViewId();

    /**
     * 获取错误视图ID
     *
     * @return 视图ID
     */
    public abstract int getErrorViewId();

    /**
     * 获取结束视图ID
     *
     * @return 视图ID
     */
    public abstract int getCompletedViewId();

    /**
     * 创建ViewTypeHolder,该函数会被执行一次，后期被复用
     *
     * @param adapter 数据适配器接口
     * @param parent  父控件
     * @return ViewTypeHolder
     */
    @Override
    public ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
        // Subclasses only supply the view; the holder wraps whatever createLoadMoreView returns.
        return new ViewTypeHolder(createLoadMoreView(adapter, parent));
    }

    /**
     * 刷新加载更多View
     *
     * @param recyclerView Recycler
     */
    public final void refreshState(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) return;
        // The load-more row follows the data rows, so its position is the data count. For
        // example, a count of 1 gives 0 and nothing is notified.
        int normalItemCount = adapter.getItemCount() - 1;
        // notifyItemChanged makes RecyclerView bind that row again, which reruns onBindViewHolder;
        // while the state is IDLE, this issues a new load request.
        if (normalItemCount > 0) adapter.notifyItemChanged(normalItemCount);
    }

    @Override
    public void registerChildViewClickEvent(RecyclerAdapter<D> adapter, final ViewTypeHolder viewTypeHolder, ViewGroup parent) {
        // When the subclass view has no child with this id and find returns null, the row gets no
        // retry click.
        View view = viewTypeHolder.getFinder().find(getErrorViewId());
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This mirrors the bind logic: without a listener, a click marks loading
                    // complete; otherwise the listener's result picks LOADING or IDLE.
                    if (mLoadMoreListener == null) {
                        switchState(STATE_COMPLETE, viewTypeHolder);
                    } else {
                        if (mLoadMoreListener.onPerformLoadMore()) {
                            switchState(STATE_LOADING, viewTypeHolder);
                        } else {
                            switchState(STATE_IDLE, viewTypeHolder);
                        }
                    }
                }
            });
        }
    }

    /**
     * 绑定器动作
     *
     * @param adapter  数据适配器接口
     * @param data     对象数据
     * @param holder   ViewHolder
     * @param payloads 结构信息列表
     */
    @Override
    public void onBindViewHolder(final RecyclerAdapter<D> adapter, D data, final ViewTypeHolder holder, List<Object> payloads) {
        {   // 正常的绑定流程
            // Only IDLE starts a load, so repeated binds during LOADING, COMPLETE or ERROR never
            // call the listener; a false result leaves the state IDLE, so the next bind asks
            // again.
            if (mCurrentState == STATE_IDLE) {
                if (mLoadMoreListener == null) {
                    switchState(STATE_COMPLETE, holder);
                } else {
                    if (mLoadMoreListener.onPerformLoadMore()) {
                        // 如果有界面变动，则会重新回调该方法
                        switchState(STATE_LOADING, holder);
                    } else {
                        // 执行更新，但是界面暂时不需要变化；
                        switchState(STATE_IDLE, holder);
                    }
                }

            } else if (mCurrentState == STATE_LOADING) {
                // Reapplying the current state is needed because the holder being bound may have
                // children whose visibility still reflects an earlier state.
                switchState(STATE_LOADING, holder);

            } else if (mCurrentState == STATE_COMPLETE) {
                switchState(STATE_COMPLETE, holder);

            } else if (mCurrentState == STATE_ERROR) {
                switchState(STATE_ERROR, holder);
            }
        }
    }

    /**
     * 切换状态
     *
     * @param state  状态
     * @param holder ViewHolder
     */
    public void switchState(@State int state, ViewTypeHolder holder) {
        ViewFinder finder = holder.getFinder();
        // STATE_IDLE reaches the final branch, which only makes the row visible and leaves the
        // three children as they were.
        if (state == STATE_LOADING) {
            // 加载中
            holder.itemView.setVisibility(View.VISIBLE);
            finder.visible(getLoadingViewId());
            finder.gone(getErrorViewId());
            finder.gone(getCompletedViewId());

        } else if (state == STATE_COMPLETE) {
            // 加载完成
            holder.itemView.setVisibility(View.VISIBLE);
            finder.gone(getLoadingViewId());
            finder.gone(getErrorViewId());
            finder.visible(getCompletedViewId());
        } else if (state == STATE_ERROR) {
            // 错误
            holder.itemView.setVisibility(View.VISIBLE);
            finder.gone(getLoadingViewId());
            finder.visible(getErrorViewId());
            finder.gone(getCompletedViewId());

        } else {
            // 其他状态
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // The state is recorded after the views change, so the change listener runs with the new
        // visibility already applied.
        setCurrentState(state);
    }

    /**
     * 设置当前状态
     *
     * @param state 当前是否状态
     */
    public final void setCurrentState(@State int state) {
        int oldState = mCurrentState;
        // Repeating a state is silent: LOADING to LOADING sends nothing, while IDLE to LOADING
        // calls the listener with (0, 1).
        if (oldState != state) {
            mCurrentState = state;
            if (mOnStateChangedListener != null) {
                mOnStateChangedListener.onStateChanged(oldState, state);
            }
        }
    }

    /**
     * 加载更多的监听
     */
    public interface LoadMoreListener {
        /**
         * 解决加载更多逻辑
         *
         * @return true 表示APP获取到数据，需要显示加载中视图；false 表示没有获取到新的子项，显示空闲视图
         */
        boolean onPerformLoadMore();
    }

    /**
     * 状态改变监听器
     */
    public interface OnStateChangedListener {
        /**
         * 当前得视图状态改变
         *
         * @param oldState 旧的状态
         * @param newState 新的状态
         */
        void onStateChanged(@State int oldState, @State int newState);
    }

}
