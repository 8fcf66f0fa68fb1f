/*
 * Lays out and draws dividers between app manager rows. Every row but the last gets a half-dp gap
 * below it, and the last row gets 60 dp of bottom space. A line is drawn over each visible child's
 * bottom edge, starting 64 dp from the left.
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.common.lib.tools.ToolUtils;

public class AppManagerItemDecoration extends RecyclerView.ItemDecoration {


    public final int mDividerHeight;
    public final Paint mLinePaint;
    public final float mDividLineLeftStart;
    public Context mContext;

    public AppManagerItemDecoration(Context context) {
        this.mContext = context;
        // dp values are converted to pixels once here; mDividLineLeftStart keeps the int result as
        // a float for drawLine.
        this.mDividerHeight = ToolUtils.dp2px(context, 0.5f);
        this.mDividLineLeftStart = ToolUtils.dp2px(context, 64f);

        this.mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.mLinePaint.setColor(Color.parseColor("#14000000"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Compared against the adapter's item count, so only the true last item gets the tall
        // space, not merely the last visible child.
        if (position == state.getItemCount() - 1) {//最后一项底部留出空白
            outRect.bottom = ToolUtils.dp2px(mContext, 60f);
        } else {
            outRect.bottom = mDividerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            float bottom = child.getBottom();
            // Drawn in onDrawOver, so the line sits on top of child content and runs to the
            // parent's full width, including under the last row.
            c.drawLine(mDividLineLeftStart, bottom, parent.getWidth(), bottom, mLinePaint);
        }
    }
}
