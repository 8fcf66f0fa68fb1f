/*
 * Draws a single stroked circle centered in the view. Its diameter comes from a dimension
 * resource, not from the view's size. onMeasure builds the bounding rectangle, so a measure pass
 * must happen before onDraw can use it. setPaintColor redraws at once, while setDashWidth takes
 * effect only on the next draw.
 */
package com.pririvo.mvp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pririvo.app.utils.CleanToolUtils;
import com.valrinor.filemanager.R;

public class StartCleanCircleView extends View {

    /**
     * Preset colors for setPaintColor; the constructor's default color equals GREENCOLOR.
     */
    public static int GREENCOLOR = Color.parseColor("#39C086");
    public static int REDCOLOR = Color.parseColor("#eb5a1e");
    public static int YELLOWCOLOR = Color.parseColor("#ef9b25");
    public Context mContext;
    public Paint mPaint;
    public int paintColor;
    public float dashWidth;
    public RectF mRectF;
    public float minRadio;


    public StartCleanCircleView(Context context) {
        this(context, null);
    }

    public StartCleanCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartCleanCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        paintColor = Color.parseColor("#39C086");
        mPaint.setColor(paintColor);
        // The default stroke is 3dp converted to pixels.
        dashWidth = CleanToolUtils.dpToPx(3) * 1f;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setPaintColor(int color) {
        paintColor = color;
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Color and width are applied to the shared paint on each draw, so changes to the fields
        // show up without rebuilding the paint.
        mPaint.setColor(paintColor);
        mPaint.setStrokeWidth(dashWidth);
        // A full 0 to 360 degree arc without the center gives a ring; the stroke straddles the
        // rectangle's edge, so half its width lies outside the radius.
        canvas.drawArc(mRectF, 0, 360, false, mPaint);
    }

    /**
     * Does not call invalidate, so the new width appears only on the next redraw.
     */
    public void setDashWidth(float width) {
        dashWidth = width;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 100px dimension gives a radius of 50, and in a 200x150 view the rectangle is
        // (50, 25, 150, 125).
        minRadio = mContext.getResources().getDimension(R.dimen.clean_circle_outer_width) / 2;
        mRectF = new RectF(width * 1.0f / 2 - minRadio,
                height * 1.0f / 2 - minRadio,
                width * 1.0f / 2 + minRadio,
                height * 1.0f / 2 + minRadio);
    }

}
