/*
 * Builds the default load-more row and supplies the ids that LoadMoreBinder.switchState toggles.
 * createLoadMoreView stacks an inflated loading layout and two centered text views in a single
 * FrameLayout, one text for the error tip and one for the completed tip. Only the two text views
 * receive ids in this method, so the loading id returned by getLoadingViewId has to come from the
 * inflated layout.
 */
package com.obtazo.talent.supports.recycler.binder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtazo.talent.supports.recycler.adapter.RecyclerAdapter;
import com.valrinor.filemanager.R;

/**
 * 默认的加载更多视图样式
 *
 * @param <D> {@link RecyclerAdapter} 相关数据类型
 */
public class DefaultLoadMoreBinder<D> extends LoadMoreBinder<D> {
    /**
     * 创建加载更多样式视图
     *
     * @param adapter Recycler 适配器
     * @param parent  加载更多样式视图所属父控件
     * @return 视图
     */
    @Override
    public View createLoadMoreView(RecyclerAdapter<?> adapter, ViewGroup parent) {
        Context context = parent.getContext(); // 加载中视图;
        FrameLayout rootView = new FrameLayout(context);
        // The 60dp height is converted with the system display metrics rather than the context's;
        // at a density of 2.0 it becomes 120 pixels.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, Resources.getSystem().getDisplayMetrics())
        ));
        // Passing parent with attachToRoot false lets the inflater build layout params from it
        // without adding the view to the RecyclerView; the next line adds it to rootView instead.
        View loadingView = LayoutInflater.from(context).inflate(R.layout.arch_supports_loading_state_layout, parent, false);
        rootView.addView(loadingView); // 错误文本视图;
        // The error and completed texts are both centered in the same FrameLayout; switchState
        // shows one of the three at a time.
        TextView textView = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        // This id and the completed id below are the values getErrorViewId and getCompletedViewId
        // return, which is how switchState and the error click handler in LoadMoreBinder find
        // these views.
        textView.setId(R.id.id_state_error);
        textView.setText(R.string.loading_error_tips);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#333333"));
        rootView.addView(textView); // 结束文本视图;
        textView = new TextView(context);
        params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setId(R.id.id_state_completed);
        textView.setText(R.string.loading_completed_tips);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#333333"));
        rootView.addView(textView);
        return rootView;
    }

    /**
     * 获取加载中视图ID
     *
     * @return 视图ID
     */
    @Override
    public int getLoadingViewId() {
        return R.id.id_state_loading;
    }

    /**
     * 获取错误视图ID
     *
     * @return 视图ID
     */
    @Override
    public int getErrorViewId() {
        return R.id.id_state_error;
    }

    /**
     * 获取结束视图ID
     *
     * @return 视图ID
     */
    @Override
    public int getCompletedViewId() {
        return R.id.id_state_completed;
    }
}
