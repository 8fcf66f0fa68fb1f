/*
 * Adds vertical space below each RecyclerView row: 10 dp after ordinary rows and 60 dp after the
 * final row. It draws nothing of its own.
 */
package com.pririvo.mvp.ui.toolkit.similarpicture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.tools.ToolUtils;

public class SimilarItemDecoration extends RecyclerView.ItemDecoration {
    public Context mContext;
    public final int mDividerHeight;

    public SimilarItemDecoration(Context mContext) {
        this.mContext = mContext;
        // The dp value is converted to pixels once here, because getItemOffsets runs for every row
        // on every layout.
        mDividerHeight = ToolUtils.dp2px(mContext, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example with 5 items: position 4 gets a 60 dp bottom gap and positions 0 to 3 get 10 dp.
        int pos = parent.getChildAdapterPosition(view);
        // The last item gets a larger bottom gap
        if (pos == state.getItemCount() - 1) {
            outRect.bottom = ToolUtils.dp2px(mContext, 60);
        } else {
            outRect.bottom = mDividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
