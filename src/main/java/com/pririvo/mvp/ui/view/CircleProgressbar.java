/*
 * setProgressNum either sets the progress at once or runs a single ValueAnimator from the old
 * value to the new one, cancelling any earlier animator. Each animation step redraws the view and
 * updates the text view. onDraw works out the ring geometry from the smaller side on every frame,
 * so the ring stays round and centred in a view of any shape.
 */
package com.pririvo.mvp.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A ring: the full circle in the background color, the arc of progress/max in the progress color,
 * clockwise from the top. An animated progress change also writes the running number into the
 * text view set with setTextView.
 */
public class CircleProgressbar extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMaxNum = 100;
    private int mProgress;
    private TextView mTextView;
    private ValueAnimator mAnimator;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.BLUE);
    }

    public void setMaxNum(int maxNum) {
        mMaxNum = maxNum;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setBgColor(int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    /**
     * Moves to progress, over duration ms when duration is above 0, else at once.
     */
    public void setProgressNum(int progress, int duration) {
        // A cancelled animator leaves mProgress at the value it had reached. For example, if 0→80
        // is cancelled at 40 and then setProgressNum(100, d) is called, the new animation runs
        // 40→100.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The text view is not updated on this immediate path.
        if (duration <= 0) {
            mProgress = progress;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofInt(mProgress, progress);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (Integer) animation.getAnimatedValue();
            if (mTextView != null) {
                mTextView.setText(String.valueOf(mProgress));
            }
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Drawn off screen for the notification without a size given: 48dp then.
        int defaultSize = (int) (48 * getResources().getDisplayMetrics().density);
        // An exact size from the parent is used as given, an AT_MOST limit caps the default, and
        // an unspecified spec gets the default. At density 3 the default is 144 px.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is 1/12 of the smaller side, for example 10 px on a 120 px side.
        float stroke = size / 12f;
        mBgPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        // The stroke is centred on the arc's path, so the oval is inset by half a stroke. For a
        // 200×120 view: size 120, stroke 10, left 40+5 = 45, top 5, oval 45..155 by 5..115.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mOval, 0, 360, false, mBgPaint);
        // A max of 0 or less draws only the background ring, which avoids a division by zero.
        if (mMaxNum > 0) {
            // Progress above max is clamped to a full ring. Progress 30 of 120 gives 90°, drawn
            // from -90 (top) to 3 o'clock.
            float sweep = 360f * Math.min(mProgress, mMaxNum) / mMaxNum;
            canvas.drawArc(mOval, -90, sweep, false, mProgressPaint);
        }
    }
}
