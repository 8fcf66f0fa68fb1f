package com.valrinor.filemanager.filemanager.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that, when expanded, measures itself to the full height of its content.
 */
public class ExpandableHeightListView extends ExpandableListView {
    public boolean expanded = false;

    public ExpandableHeightListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /*
     * onMeasure 高さ可変のListViewにするメソッド
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (isExpanded()) {

            // Calculate entire height by providing a very large height hint:
            // the largest size a MeasureSpec can hold.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // Measuring against the largest AT_MOST size lets every row report its own height, so
            // the measured height becomes the full content height instead of a scrollable window.
            super.onMeasure(widthSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // The full height is written into the layout params so that the parent lays the view
            // out at that size.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    /**
     * This does not request a new layout, so the change takes effect only at the next measure
     * pass.
     */
    public void setExpanded(boolean expanded) {

        this.expanded = expanded;
    }
}
