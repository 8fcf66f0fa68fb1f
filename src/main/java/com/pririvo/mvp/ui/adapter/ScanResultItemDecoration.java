/*
 * Reserves an 87dp band above the row where the adapter's isFirstRecommon returns true, then
 * paints a section title into that band. getItemOffsets runs during layout: it pushes that row
 * down, adds 60dp below the last row and copies the adapter's isAllRecommed flag into this object.
 * onDrawOver runs after the rows are drawn and reads that copied flag to decide whether to paint a
 * light 21dp strip at the top of the band before the title.
 */
package com.pririvo.mvp.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.pririvo.mvp.ui.fragment.ScanResultFragment;
import com.common.lib.tools.ToolUtils;
import com.valrinor.filemanager.R;

public class ScanResultItemDecoration extends RecyclerView.ItemDecoration {
    public Context mContext;

    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mLinePaint;
    public final int mDecorationHeight;
    public int mLeftStart;
    /**
     * Copied from the adapter only when a matching row gets its offsets, so onDrawOver sees the
     * value from the most recent such layout pass.
     */
    public boolean isAllRecommed = false;

    public ScanResultItemDecoration(Context context) {
        mContext = context;
        mPaint.setTypeface(ResourcesCompat.getFont(mContext, R.font.roboto_medium));
        mLeftStart = ToolUtils.dp2px(context, 20);
        mDecorationHeight = ToolUtils.dp2px(context, 87);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
        mPaint.setColor(Color.parseColor("#b3050505")); // 16sp 050505 70%

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.parseColor("#F8F8F8"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Extra bottom space lets the last row scroll clear of anything overlaying the list's
        // bottom edge.
        if (position == state.getItemCount() - 1) {
            outRect.bottom = ToolUtils.dp2px(mContext, 60);
        }

        // Assumes the list's adapter is ScanResultFragment.TaskInfoAdapter; any other adapter
        // makes this cast throw.
        ScanResultFragment.TaskInfoAdapter adapter = (ScanResultFragment.TaskInfoAdapter) parent.getAdapter();
        if (adapter.isFirstRecommon(position)) {
            // At a density of 2 the band is 174px, so a row whose top is 300 has its band from 126
            // to 300.
            outRect.top = mDecorationHeight;
            isAllRecommed = adapter.isAllRecommed();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        ScanResultFragment.TaskInfoAdapter adapter = (ScanResultFragment.TaskInfoAdapter) parent.getAdapter();

        Paint.FontMetrics textFontMetrics = mPaint.getFontMetrics();
        // Full glyph height from top to bottom, used to centre the title vertically inside the
        // band.
        float textH = (textFontMetrics.bottom - textFontMetrics.top);


        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (adapter.isFirstRecommon(position)) {
                String title = mContext.getString(R.string.recommon_keep_awake);
                if (!TextUtils.isEmpty(title)) {
                    // Baseline of the title, centred in the decoration area and shifted down by 10dp
                    float y = (view.getTop() - mDecorationHeight) + (mDecorationHeight - textH) / 2 - textFontMetrics.top + ToolUtils.dp2px(mContext, 10);
                    if (!isAllRecommed) {
                        // Strip runs the full list width from the top of the band down 21dp,
                        // painted in #F8F8F8; it is skipped when isAllRecommed was true.
                        c.drawRect(0, view.getTop() - mDecorationHeight, parent.getWidth(), view.getTop() - mDecorationHeight + ToolUtils.dp2px(mContext, 21), mLinePaint);
                    }
                    // Title starts 20dp from the left edge, using the 16sp medium-weight paint set
                    // in the constructor.
                    c.drawText(title, mLeftStart, y, mPaint);
                }


            }
        }
    }

}
