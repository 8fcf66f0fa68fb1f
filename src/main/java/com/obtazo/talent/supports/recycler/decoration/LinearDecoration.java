package com.obtazo.talent.supports.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider for a linear list: a gap of {@code size} px after every item but the last, painted in
 * {@code color} (0 leaves it transparent), plus extra gaps before chosen positions (headers).
 * Orientation is {@link RecyclerView#VERTICAL} or {@link RecyclerView#HORIZONTAL}.
 */
public class LinearDecoration extends RecyclerView.ItemDecoration {

    public final int mOrientation;
    public final int mSize;
    public final Paint mPaint = new Paint();
    // position -> gap before the item at that position
    public final SparseIntArray mHeaders;

    public LinearDecoration(Builder builder) {
        mOrientation = builder.mOrientation;
        mSize = builder.mSize;
        mPaint.setColor(builder.mColor);
        mHeaders = builder.mHeaders;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int before = mHeaders.get(position);
        int after = position < state.getItemCount() - 1 ? mSize : 0;
        if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mSize <= 0 || Color.alpha(mPaint.getColor()) == 0) {
            return;
        }
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= last) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == RecyclerView.VERTICAL) {
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                canvas.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }

    public static class Builder {
        public final int mOrientation;
        public int mSize;
        public int mColor;
        public final SparseIntArray mHeaders = new SparseIntArray();

        public Builder(int orientation) {
            mOrientation = orientation;
        }

        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder header(int position, int size) {
            mHeaders.put(position, size);
            return this;
        }

        public LinearDecoration build() {
            return new LinearDecoration(this);
        }
    }
}
