/*
 * A RecyclerView whose height is measured against a very large AT_MOST bound instead of the
 * parent's limit, so its height wraps all of its items.
 */
package com.pririvo.mvp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class WrapRecycleview extends RecyclerView {
    public WrapRecycleview(Context context) {
        super(context);
    }

    public WrapRecycleview(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Only the height is replaced; shifting MAX_VALUE right by two keeps the value clear of
        // the two mode bits that MeasureSpec packs at the top.
        super.onMeasure(widthSpec,
                // Largest AT_MOST height so every item is laid out
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST));
    }

}
