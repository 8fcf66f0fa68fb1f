/*
 * Shrinks the view's layout size to 50dp over 600 ms when endJunk is called, then shows an outline
 * circle and fades in a check mark. It has no spinning part and starts no animation by itself, so
 * all motion comes from endJunk. ValueAnimator listeners call the private setters directly, so no
 * setter is looked up by property name. mEndScalePercent, updated each frame, decides what onDraw
 * shows.
 */
package com.pririvo.mvp.ui.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pririvo.app.utils.Utilities;
import com.valrinor.filemanager.R;

public class HiboardResultJunkView extends View {


    /**
     * Its bounds, kept equal to the view by setDrawableDimens, set the circle's radius and the
     * check mark's inset in drawEndCircle.
     */
    public Drawable mSeatD;
    public Drawable mFinalEndOkD;
    public Context mContext;
    public Paint mEndCirclePaint;

    /**
     * Set in onSizeChanged; endJunk starts its shrink from mWidth, which is 0 before the first
     * layout.
     */
    public int mWidth;
    public int mHeight;
    //缩放的百分比
    public float mEndScalePercent = 1f;
    public int mEndScaledSize;
    //成功对勾图案的透明度
    public float mFinalEndOkAlpha;


    public HiboardResultJunkView(Context context) {
        this(context, null);
    }

    public HiboardResultJunkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initResource();
        initDimens();
        initPaint();

    }

    /**
     * 初始化资源
     */
    private void initResource() {
        Resources resources = getResources();
        mSeatD = resources.getDrawable(R.drawable.bg_hiboard_cpu_seat);
        mFinalEndOkD = resources.getDrawable(R.drawable.ic_ok);
    }

    /**
     * 初始化
     */
    private void initDimens() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mEndScaledSize = Utilities.pxFromDp(50f, displayMetrics);
    }

    private void initPaint() {
        mEndCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEndCirclePaint.setColor(0xffffffff);
        mEndCirclePaint.setStyle(Paint.Style.STROKE);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mEndCirclePaint.setStrokeWidth(Utilities.pxFromDp(1.5f, displayMetrics));
    }


    /**
     * Both update listeners run each frame, first the layout size and then the scale percent. They
     * share one interpolated fraction, so the percent tracks the size: shrinking 300px to 150px,
     * the 225px midpoint gives a percent of 0.5.
     */
    public void endJunk() {
        ValueAnimator viewSizeAnimator =
                ValueAnimator.ofInt(mWidth, mEndScaledSize)
                        .setDuration(600);
        viewSizeAnimator.addUpdateListener(animation -> setViewSize((int) animation.getAnimatedValue()));
        viewSizeAnimator.addUpdateListener(animation -> mEndScalePercent = 1f - animation.getAnimatedFraction());
        viewSizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each animated value goes to setFinalEndOkAlpha; the check fades in over 240 ms
                // after the shrink.
                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(240);
                alphaAnimator.addUpdateListener(a -> setFinalEndOkAlpha((float) a.getAnimatedValue()));
                alphaAnimator.start();
            }
        });
        viewSizeAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float x = mWidth / 2f;
        float y = mHeight / 2f;
        // Maps a scale of 1 to 0.3 onto alpha 255 to 0 and clamps it at 0 below 0.3.
        float percent = (mEndScalePercent - 0.3f) / 0.7f;
        if (percent < 0) percent = 0f;
        int seatAlpha = (int) (percent * 255);
        drawSeat(canvas, seatAlpha);
        drawEndCircle(canvas, x, y);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // The seat bounds must match the view, because drawEndCircle sizes the circle and the
        // check from them.
        setDrawableDimens();
    }

    /**
     * Called from the view size animator's update listener; the width and height are kept equal.
     */
    private void setViewSize(int size) {
        // Requires the view to already have layout params from a parent before endJunk runs;
        // setting both sides keeps the view square as it shrinks.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        requestLayout();
    }

    private void setFinalEndOkAlpha(float alpha) {
        mFinalEndOkAlpha = alpha;
        invalidate();
    }

    private void setDrawableDimens() {
        mSeatD.setBounds(0, 0, mWidth, mHeight);
    }

    private void drawSeat(Canvas canvas, int alpha) {
        mSeatD.setAlpha(0);
        mSeatD.draw(canvas);
    }

    private void drawEndCircle(Canvas canvas, float x, float y) {
        // Nothing is drawn here until the scale drops below 0.3; the circle's alpha then climbs
        // linearly, for example scale 0.1 gives (1 - 1/3) * 255 = 170.
        if (mEndScalePercent < 0.3f) {
            mEndCirclePaint.setAlpha(255);
            int circleColor = Color.argb((int) ((1f - mEndScalePercent / 0.3f) * 255), 255, 255, 255);
            mEndCirclePaint.setColor(circleColor);
            canvas.drawCircle(x, y, mSeatD.getBounds().width() / 2f - mEndCirclePaint.getStrokeWidth(), mEndCirclePaint);

            if (mFinalEndOkAlpha > 0) {
                Rect bounds = mSeatD.getBounds();
                // The check sits 20% in from each edge and is drawn only after the alpha animator
                // has produced a value above 0.
                int padding = (int) (bounds.width() * 0.2f);
                mFinalEndOkD.setBounds(
                        bounds.left + padding,
                        bounds.top + padding,
                        bounds.right - padding,
                        bounds.bottom - padding);
                mFinalEndOkD.setAlpha((int) (mFinalEndOkAlpha * 255));
                mFinalEndOkD.draw(canvas);
            }
        }
    }
}
