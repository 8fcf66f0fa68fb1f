/*
 * Adds bottom spacing after the last item of a RecyclerView.
 */
package com.pririvo.mvp.ui.activity.usermanual.functionguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.tools.ToolUtils;

public class FunctionGuideItemDecoration extends RecyclerView.ItemDecoration {

    public Context mContext;

    public FunctionGuideItemDecoration(Context context) {
        this.mContext = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView zeroes outRect before each call, so every item except the last keeps zero
        // offsets. With 5 items, only position 4 receives the 47 dp bottom inset, which ToolUtils
        // converts to pixels for the context's density.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = ToolUtils.dp2px(mContext, 47.0F);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

    }


}
