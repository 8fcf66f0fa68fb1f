/*
 * Draws an icon from three stacked drawables (seat, spinning blade, dot) and animates it through a
 * spin, a shrink and a final check mark. 200 ms after construction the blade spins up with
 * acceleration, then keeps turning at a constant rate until endCpu is called. endCpu shrinks the
 * view's layout size to 50dp while mEndScalePercent falls from 1 to 0. onDraw fades the icon out
 * over the first 70% of that fall and fades an outline circle in over the last 30%. When the
 * shrink ends, the check mark fades in and the spin stops.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.pririvo.app.utils.Utilities;
import com.valrinor.filemanager.R;

public class HiboardResultCpuView extends View {


    /**
     * All three icon drawables share the view's full bounds, set in onSizeChanged, and are drawn
     * in seat, blade, dot order so the dot sits above the turning blade.
     */
    public Drawable mSeatD;
    public Drawable mBladeD;
    public Drawable mDotD;
    public Drawable mFinalEndOkD;
    public Context context;
    public Paint mEndCirclePaint;

    /**
     * Current view size from onSizeChanged; it stays 0 until the first layout, so an earlier
     * endCpu would animate from 0.
     */
    public int mWidth;
    public int mHeight;
    //初始图案旋转的角度
    public float mBladeRotation;
    //缩放的百分比
    public float mEndScalePercent = 1f;
    public int mEndScaledSize;
    //成功对勾图案的透明度
    public float mFinalEndOkAlpha;

    /**
     * Endless constant-speed spin, created once by executeRotation and cancelled when the shrink
     * ends.
     */
    public ObjectAnimator mRotationAnimator;

    public HiboardResultCpuView(Context context) {
        this(context, null);
    }

    public HiboardResultCpuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initResource();
        initDimens();
        initPaint();

        // The delay posts the spin-up to the view's message queue, so it starts only after
        // construction has returned.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                newHiboardResultCpuView();
            }
        }, 200);

    }

    /**
     * 初始化资源
     */
    private void initResource() {
        Resources resources = getResources();
        mSeatD = resources.getDrawable(R.drawable.bg_hiboard_cpu_seat);
        mBladeD = resources.getDrawable(R.drawable.bg_hiboard_cpu_blade);
        mDotD = resources.getDrawable(R.drawable.bg_hiboard_cpu_dot);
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
     * One turn every 200 ms, restarting at 0 each turn so the angle stays within 0 to 360; a
     * second call cancels and restarts the same animator instead of stacking another.
     */
    public void executeRotation() {
        if (mRotationAnimator == null) {
            // ObjectAnimator finds setBladeRotation from the property name, so that setter must
            // stay public and keep its name.
            mRotationAnimator = ObjectAnimator.ofFloat(this, "bladeRotation", 0f, 360f)
                    .setDuration(200);
            mRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mRotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mRotationAnimator.setInterpolator(new LinearInterpolator());
        }
        if (mRotationAnimator.isRunning()) {
            mRotationAnimator.cancel();
        }
        mRotationAnimator.start();
    }

    /**
     * Six turns over 2400 ms with rising speed, so the blade starts slowly and is already fast
     * when executeRotation takes over.
     */
    public void newHiboardResultCpuView() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "bladeRotation", 0, 360 * 6).setDuration(400 * 6);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // No spin once endCpu has begun to shrink the icon.
                if (mEndScalePercent == 1f) {
                    executeRotation();
                }
            }
        });
        animator.start();
    }

    public void endCpu() {
        // Drives the public setViewSize, which sets both layout width and height; the relayout
        // then calls onSizeChanged, which updates mWidth, mHeight and the drawable bounds on each
        // step.
        ObjectAnimator viewSizeAnimator = ObjectAnimator.ofInt(this, "viewSize", mWidth, mEndScaledSize)
                .setDuration(600);
        // mEndScalePercent follows the animated fraction from 1 down to 0, and onDraw reads it to
        // fade the icon and the circle.
        viewSizeAnimator.addUpdateListener(animation -> mEndScalePercent = 1f - animation.getAnimatedFraction());
        viewSizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The check fades in through setFinalEndOkAlpha; the spin is stopped only here,
                // when the icon has already faded out.
                ObjectAnimator.ofFloat(HiboardResultCpuView.this, "finalEndOkAlpha", 0f, 1f)
                        .setDuration(240)
                        .start();
                if (mRotationAnimator != null) {
                    mRotationAnimator.cancel();
                }
            }
        });
        viewSizeAnimator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float x = mWidth / 2f;
        float y = mHeight / 2f;
        // Maps a scale of 1 to 0.3 onto alpha 255 to 0 and clamps below 0.3; for example, scale
        // 0.65 gives 0.35/0.7 = 0.5 and alpha 127, which all three icon parts share.
        float percent = (mEndScalePercent - 0.3f) / 0.7f;
        if (percent < 0) percent = 0f;
        int seatAlpha = (int) (percent * 255);
        drawSeat(canvas, seatAlpha);
        drawBlade(canvas, seatAlpha, x, y);
        drawDot(canvas, seatAlpha);
        drawEndCircle(canvas, x, y);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        setDrawableDimens();
    }

    public void setViewSize(int size) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        requestLayout();
    }

    public void setFinalEndOkAlpha(float alpha) {
        mFinalEndOkAlpha = alpha;
        invalidate();
    }

    public void setBladeRotation(float oration) {
        mBladeRotation = oration;
        invalidate();
    }

    private void setDrawableDimens() {
        mSeatD.setBounds(0, 0, mWidth, mHeight);
        mBladeD.setBounds(mSeatD.getBounds());
        mDotD.setBounds(mSeatD.getBounds());
    }

    private void drawSeat(Canvas canvas, int alpha) {
        mSeatD.setAlpha(alpha);
        mSeatD.draw(canvas);
    }

    private void drawBlade(Canvas canvas, int alpha, float x, float y) {
        canvas.save();
        // Rotating about the view's centre turns the blade in place; save and restore keep the
        // rotation off the dot drawn next.
        canvas.rotate(mBladeRotation, x, y);
        mBladeD.setAlpha(alpha);
        mBladeD.draw(canvas);
        canvas.restore();
    }

    private void drawDot(Canvas canvas, int alpha) {
        mDotD.setAlpha(alpha);
        mDotD.draw(canvas);
    }

    private void drawEndCircle(Canvas canvas, float x, float y) {
        // The circle appears only once the icon is fully faded; its alpha rises as the scale
        // falls, for example scale 0.15 gives (1 - 0.5) * 255 = 127, reaching 255 at scale 0.
        if (mEndScalePercent < 0.3f) {
            mEndCirclePaint.setAlpha(255);
            int circleColor = Color.argb((int) ((1f - mEndScalePercent / 0.3f) * 255), 255, 255, 255);
            mEndCirclePaint.setColor(circleColor);
            // The radius is half the seat width less one stroke width, keeping the outline inside
            // the view.
            canvas.drawCircle(x, y, mSeatD.getBounds().width() / 2f - mEndCirclePaint.getStrokeWidth(), mEndCirclePaint);

            if (mFinalEndOkAlpha > 0) {
                Rect bounds = mSeatD.getBounds();
                // A 20% inset on each side leaves the check at 60% of the width; for example,
                // 150px bounds give a padding of 30 and a 90px check.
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
