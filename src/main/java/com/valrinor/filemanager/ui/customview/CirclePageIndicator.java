/*
 * Draws one dot per page of the attached ViewPager, filling the current page's dot. It registers
 * itself as the pager's page listener. Each page event is passed on, in the order the listeners
 * were added, to listeners added through addOnPageChangeListener. Only onPageSelected changes the
 * drawing, by storing the page and invalidating.
 */
package com.valrinor.filemanager.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled. It follows the
 * pager and hands the pager's page events on to its own listeners.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ViewPager.OnPageChangeListener> mListeners = new ArrayList<>();
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintFill.setColor(Color.GRAY);
        mPaintStroke.setColor(Color.GRAY);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        // The outline is one density-independent pixel wide.
        mPaintStroke.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * viewPager must be non-null. The old pager's listener is removed first, so its events no
     * longer move the dots.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter there is no count, so nothing is drawn.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = radius * 3;
        // The row is centred on the view. With density 2, radius 8 and centres 24 apart, five dots
        // in a 200-pixel view start at (200 - 96) / 2 = 52, giving centres 52, 76, 100, 124 and
        // 148.
        float left = (getWidth() - (count - 1) * gap) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // When mCurrentPage is outside 0 to count - 1, every dot is drawn outlined.
            canvas.drawCircle(left + i * gap, centerY, radius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // invalidate() makes onDraw repaint with the new filled dot.
        invalidate();
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (ViewPager.OnPageChangeListener listener : mListeners) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
