/*
 * Draws an animated circular boost graphic: a rocket rises into a masked circle while wind lines
 * and bubbles stream past it and a faint ring pulses outside it; after endBoost the rocket flies
 * out and the view shrinks to a fixed square. A runnable reposted every 16 ms advances the wave
 * and wind fractions and invalidates, while ValueAnimators write the ready, rocket-exit,
 * bubble-alpha, scale and ok-alpha fields that onDraw reads. Construction starts the ready
 * animation after 500 ms, and the wind runs only after it finishes. endBoost triggers the exit and
 * shrink, and showFinalEndOk's drawable appears only late in that shrink. Each phase boundary is
 * reported through the listener.
 */
package com.pririvo.mvp.ui.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pririvo.app.utils.Utilities;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HiboardResultBoostView extends View {

    /**
     * Milliseconds between frame-loop ticks, about 60 per second; the fixed per-tick increments in
     * calculateWavePercent and calculateWindPercent are measured in these ticks.
     */
    public static final long EXEC_TIME = 16;

    public Drawable mMaskD;
    public Drawable mBgD;
    public Drawable mRocketD;
    public Drawable mFinalEndOkD;
    public Paint mWindPaint;
    public Paint mWavePaint;
    public Paint mBubblePaint;

    public int mWidth;
    public int mHeight;

    public float mWindLength;
    /**
     * Ring progress, cycling 0 to 1 while the boost runs; once set to -1 it stops both advancing
     * and drawing.
     */
    public float mWavePercent;
    /**
     * Border kept around the masked layer as a fraction of the width, inside which the ring grows;
     * a 300 px wide view gets a 30 px border.
     */
    public float mWavePaddingRatio;
    public float mWindStrokeWidth;
    /**
     * Starts negative so neither wind line draws before the ready animation finishes;
     * calculateWindPercent clamps it to 0 on its first call.
     */
    public float mWindPercent = -999F;
    /**
     * Driven 0 to 1 by the start animator; wind advances only when it equals exactly 1F, which the
     * animator's final update supplies.
     */
    public float mReadyPercent;
    /**
     * Driven 0 to 1 by endBoost's first animator; 0 keeps the rocket in its ready motion, and 1
     * stops new bubbles and both wind lines.
     */
    public float mEndRocketPercent;
    public float mFinalEndOkAlpha;

    /**
     * Set after the first wind line wraps, which lets the trailing line's negative fraction wrap
     * as well.
     */
    public boolean mFirstWindHasShowed;

    public int mRocketSize;

    /**
     * DST_IN keeps layer pixels only where the mask drawable is opaque, clipping wind, rocket and
     * bubbles to the mask's shape.
     */
    public PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public float mBubbleInitRadius;
    public int mBubbleSpeed;
    /**
     * Pool of idle bubbles; mBubbleDraws holds the ones currently moving.
     */
    public List<Bubble> mBubbleBuffers = new ArrayList<>();
    public List<Bubble> mBubbleDraws = new ArrayList<>();
    /**
     * Multiplier on bubble opacity, faded from 1 to 0 after the rocket has left.
     */
    public float mBubbleAlpha = 1F;

    public int mEndScaledSize;
    /**
     * Stays 1 until the shrink starts, then falls to 0 with the shrink's fraction; it gates the
     * ring, the background fade and the end circle.
     */
    public float mEndScalePercent = 1F;

    public OnBoostEndStateChangeListener mListener;
    public static final int EXEC_DENSITY = 5;
    /**
     * Frame counter for bubble spawning, compared against EXEC_DENSITY.
     */
    public int mNowDensity = 0;
    public Context context;

    public HiboardResultBoostView(Context context) {
        this(context, null);
    }

    public HiboardResultBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        initDimens();
        initResource();
        initPaint();
        initPath();
        initAnimator();
        // Starts the frame loop at once; it keeps reposting until onDetachedFromWindow removes it.
        post(mWaveRunnable);
    }

    private void initDimens() {

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mWavePaddingRatio = 0.10f;

        mWindLength = Utilities.pxFromDp(14F, dm);
        mWindStrokeWidth = Utilities.pxFromDp(2F, dm);
        mRocketSize = Utilities.pxFromDp(80F, dm);
        mBubbleSpeed = Utilities.pxFromDp(2F, dm);
        mBubbleInitRadius = Utilities.pxFromDp(10F, dm);
        mEndScaledSize = Utilities.pxFromDp(60F, dm);
    }

    private void initPaint() {
        mWindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWindPaint.setStyle(Paint.Style.FILL);
        mWindPaint.setStrokeWidth(mWindStrokeWidth);

        mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBubblePaint.setColor(Color.WHITE);

        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setColor(Color.WHITE);
        mWavePaint.setStyle(Paint.Style.STROKE);
        // drawEndCircle later reuses this paint with its own color and a 1.5 dp width, once the
        // ring is no longer drawn.
        mWavePaint.setStrokeWidth(Utilities.pxFromDp(1.6f, getResources().getDisplayMetrics()));
    }

    private void initResource() {
        mBgD = getResources().getDrawable(R.drawable.bg_hiboard_boost_view);
        mMaskD = getResources().getDrawable(R.drawable.bg_hiboard_boost_mask);
        mRocketD = getResources().getDrawable(R.drawable.bg_hiboard_boost_rocket);
        mFinalEndOkD = getResources().getDrawable(R.drawable.ic_ok);
    }

    private void initPath() {
    }

    private void initAnimator() {
        // The half-second wait runs before the one-second ready animation; that animation's start
        // and end fire onBoostPrepareStart and onBoostReallyStart.
        postDelayed(() -> {
            ValueAnimator objectAnimator = ValueAnimator.ofFloat(0, 1f).setDuration(1000);
            objectAnimator.addUpdateListener(animation -> setReadyPercent((float) animation.getAnimatedValue()));
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (null != mListener) {
                        mListener.onBoostReallyStart();
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    if (null != mListener) {
                        mListener.onBoostPrepareStart();
                    }
                }
            });

            objectAnimator.start();
        }, 500);
    }

    public Runnable mWaveRunnable = new Runnable() {

        @Override
        public void run() {
            if (mReadyPercent == 1F) {
                calculateWindPercent();
            }
            calculateWavePercent();
            invalidate();
            // Reposting keeps the loop going; onDraw itself does not schedule frames, so every
            // animated field depends on this invalidate.
            postDelayed(mWaveRunnable, EXEC_TIME);
        }
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mWaveRunnable);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: the ring is drawn underneath, then wind, rocket and bubbles are drawn
        // into an offscreen layer and cut by the mask, then the background is drawn over the
        // restored canvas, then the end circle.
        float cx = mWidth / 2F;
        float cy = mHeight / 2F;
        int wavePadding = (int) (mWavePaddingRatio * mWidth);

        drawWave(canvas, cx, cy, wavePadding);

        // The separate layer confines the DST_IN mask to what is drawn inside it, so the ring
        // drawn earlier is not cut away.
        int c = canvas.saveLayer(wavePadding, wavePadding, mWidth - wavePadding,
                mHeight - wavePadding, null, Canvas.ALL_SAVE_FLAG);

        drawWind(canvas);
        drawRocket(canvas, cx, cy);
        drawBubble(canvas, cx, cy);
        drawMask(canvas, wavePadding);

        canvas.restoreToCount(c);

        drawBg(canvas, cx, cy);

        drawEndCircle(canvas, cx, cy);
    }

    private void drawEndCircle(Canvas canvas, float cx, float cy) {

        // Draws only in the last 30% of the shrink; stroke alpha rises as the percent falls, for
        // example 0.15 gives (1 - 0.5) * 255 = 127.
        if (mEndScalePercent < 0.3F) {
            mWavePaint.setAlpha(255);
            mWavePaint.setColor(Color.argb((int) ((1 - mEndScalePercent / 0.3F) * 255), 255, 255, 255));
            mWavePaint.setStrokeWidth(Utilities.pxFromDp(1.5f, getResources().getDisplayMetrics()));
            // mBgD bounds were just copied from the mask bounds by drawBg, which onDraw runs first
            // in the same frame.
            float radius = mBgD.getBounds().width() / 2F;
            canvas.drawCircle(cx, cy, radius, mWavePaint);
            if (mFinalEndOkAlpha > 0F) {

                Rect rect = mBgD.getBounds();
                // The ok drawable is inset by 20% on each side; a 200 px background gives a 40 px
                // inset and a 120 px icon.
                int padding = (int) (rect.width() * 0.2F);
                mFinalEndOkD.setBounds(rect.left + padding, rect.top + padding, rect.right - padding, rect.bottom - padding);
                mFinalEndOkD.setAlpha((int) (mFinalEndOkAlpha * 255));
                mFinalEndOkD.draw(canvas);
            }
        }
    }

    private void drawBg(Canvas canvas, float cx, float cy) {

        // Background takes the mask's bounds, set by drawMask earlier this frame; drawRocket and
        // Bubble read these bounds, so they see the previous frame's values and zero height on the
        // first frame.
        mBgD.setBounds(mMaskD.getBounds());
        // Maps mEndScalePercent from 1 down to 0.3 onto alpha 1 down to 0, then clamps; 0.65 gives
        // 0.35 / 0.7 = 0.5, or 127.
        float alpha = (mEndScalePercent - 0.3F) / (1 - 0.3F);
        if (alpha < 0) {
            alpha = 0;
        }

        mBgD.setAlpha((int) (alpha * 255));
        mBgD.draw(canvas);
    }

    private void drawBubble(Canvas canvas, float cx, float cy) {
        // The pre-increment makes a new bubble start every 6th frame until the rocket has left.
        // Bubbles are pooled: a new one is created only when the buffer is empty, and finished
        // ones return to it.
        if (mEndRocketPercent < 1 && ++mNowDensity > EXEC_DENSITY) {
            mNowDensity = 0;
            Bubble bubble;
            // A new bubble starts at the rocket's bottom and is put into the pool only to be taken
            // straight out, so both paths go through remove(0).
            if (mBubbleBuffers.size() == 0) {
                bubble = new Bubble(mBubbleInitRadius);
                bubble.positionY = mRocketD.getBounds().bottom;
                mBubbleBuffers.add(bubble);
            }
            bubble = mBubbleBuffers.remove(0);
            mBubbleDraws.add(bubble);
        }

        Iterator<Bubble> iterator = mBubbleDraws.iterator();
        while (iterator.hasNext()) {
            Bubble bubble = iterator.next();
            if (bubble.canMove()) {
                bubble.move();
                // Bubbles are drawn only at or below the rocket's bottom, always at the horizontal
                // center, so they stream straight down and grow.
                if (bubble.positionY >= mRocketD.getBounds().bottom) {
                    // 63.75 is a quarter of 255, so bubbles peak at 25% opacity before
                    // mBubbleAlpha fades them.
                    mBubblePaint.setAlpha((int) (mBubbleAlpha * 63.75f));
                    canvas.drawCircle(cx, bubble.positionY, bubble.radius, mBubblePaint);
                }
            } else {
                bubble.reset();
                iterator.remove();
                mBubbleBuffers.add(bubble);
            }
        }
    }

    private void drawRocket(Canvas canvas, float cx, float cy) {
        // Rocket offset from center, positive meaning down. Ready phase: from (bgHeight - size) /
        // 2 down to 0, so a 240 px background and 80 px rocket start 80 px low. Exit below 0.2:
        // dips by up to 0.24 * size.
        int rl = (int) ((mWidth - mRocketSize) / 2F);
        int rr = rl + mRocketSize;
        int moveHeight;
        if (mEndRocketPercent == 0F) {
            moveHeight = (int) ((1 - mReadyPercent) * (mBgD.getBounds().height() - mRocketSize) / 2F);
        } else if (mEndRocketPercent > 0 && mEndRocketPercent < 0.2) {
            moveHeight = (int) (mEndRocketPercent * mRocketSize * 1.2f);
        } else {
            // Exit after 0.2: rises linearly from y2, matching the dip's end of 0.2 * 1.2 * size,
            // to y2 - y1 = -(bgHeight + size) / 2 at 1, which puts the rocket fully above the
            // background's top.
            float y2 = mRocketSize * 0.24F;
            float y1 = (mBgD.getBounds().height() + mRocketSize) / 2F + y2;
            moveHeight = (int) (y2 - ((mEndRocketPercent - 0.2F) * y1) / (1F - 0.2f));
        }
        int rt = (int) (cy + moveHeight - mRocketSize / 2F);
        int rb = rt + mRocketSize;
        mRocketD.setBounds(rl, rt, rr, rb);
        mRocketD.draw(canvas);
    }

    private void drawWave(Canvas canvas, float cx, float cy, int wavePadding) {
        // The ring grows from mWidth/2 - wavePadding to mWidth/2, e.g. 120 to 150 px at width 300,
        // and is hidden once the shrink starts.
        if (mWavePercent >= 0 && mEndScalePercent >= 1) {
            canvas.drawCircle(cx, cy, mWidth / 2F - (1 - mWavePercent) * wavePadding, mWavePaint);
        }
    }

    private void drawMask(Canvas canvas, int wavePadding) {
        mMaskD.setBounds(wavePadding, wavePadding, mWidth - wavePadding, mHeight - wavePadding);
        ((BitmapDrawable) mMaskD).getPaint().setXfermode(mXfermode);
        mMaskD.draw(canvas);
    }

    private void drawWind(Canvas canvas) {
        // the second wind line trails the first by 0.2 and wraps around once the first has shown
        float nextPercent = mWindPercent - 0.2f;
        if (nextPercent < 0 && mFirstWindHasShowed) {
            nextPercent += 1;
        }
        float cx = mWidth / 2F;
        // Wind lines sit half the rocket size divided by 1.4 either side of center; an 80 px
        // rocket gives about 28.6 px.
        float rcx = cx + mRocketSize / 2F / 1.4F;
        float lcx = cx - mRocketSize / 2F / 1.4F;
        // Each line is centered on a point that moves down across a rocket-sized band centered
        // vertically, so the wind falls as the percent grows.
        float startY = (mHeight - mRocketSize) / 2F + mRocketSize * mWindPercent - mWindLength / 2;
        float endY = startY + mWindLength;
        float nextStartY = (mHeight - mRocketSize) / 2F + mRocketSize * nextPercent - mWindLength / 2;
        float nextEndY = nextStartY + mWindLength;

        mWindPaint.setColor(Color.WHITE);
        mWindPaint.setAlpha(calculateWindAlpha(mWindPercent));

        if (mWindPercent > 0 && mEndRocketPercent < 1) {
            canvas.drawLine(rcx, startY, rcx, endY, mWindPaint);
        }

        mWindPaint.setAlpha(calculateWindAlpha(nextPercent));
        if (nextPercent > 0 && mEndRocketPercent < 1) {
            canvas.drawLine(lcx, nextStartY, lcx, nextEndY, mWindPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw relies on these; both are 0 before the first layout, and setViewSize changes them
        // through relayout.
        mWidth = w;
        mHeight = h;
    }

    public void calculateWavePercent() {
        if (mWavePercent >= 0) {
            // 0.018 per tick gives about 56 ticks, roughly 0.9 s per pulse.
            mWavePercent += 0.018f;
            if (mWavePercent > 1) {
                // After the rocket has left, -1 stops the ring for good; otherwise it restarts at
                // 0.
                if (mEndRocketPercent >= 1) {
                    mWavePercent = -1;
                } else {
                    mWavePercent = 0;
                }
            }
            float alpha;
            // Alpha fades in over the first quarter and out over the last, peaking at 51 of 255;
            // 0.1 gives 0.4 * 51 = 20.
            if (mWavePercent < 0 || mWavePercent >= 0.25f) {

                if (mWavePercent > 0.75f && mWavePercent <= 1) {
                    alpha = 1 - (mWavePercent - 1 + 0.25f) / 0.25f;
                } else {
                    alpha = 1;
                }
            } else {
                alpha = mWavePercent / 0.25f;
            }

            mWavePaint.setAlpha((int) (51 * alpha));
        }
    }

    public void calculateWindPercent() {
        if (mWindPercent < 0) {
            mWindPercent = 0;
        }
        // 0.05 per tick gives 20 ticks, about 320 ms, per pass.
        mWindPercent += 0.05f;

        if (mWindPercent > 1) {
            mWindPercent = 0;
            mFirstWindHasShowed = true;
        }
    }

    private int calculateWindAlpha(float percent) {
        float alpha;
        // Fades in from 0 to 0.45, stays full to 0.55, fades out by 1, and is 0 outside 0 to 1;
        // the result is halved, so 0.775 gives 0.5 * 0.5 * 255 = 63.
        if (percent < 0 || percent >= 0.45f) {
            if (percent > 0.55f && percent <= 1) {
                alpha = 1 - (percent - 0.55f) / 0.45f;
            } else if (percent < 0 || percent > 1) {
                alpha = 0;
            } else {
                alpha = 1;
            }
        } else {
            alpha = percent / 0.45f;
        }
        return (int) (alpha * 0.5 * 255);
    }

    public void endBoost() {
        // onBoostReallyEnd fires as the 700 ms exit starts; when it ends the bubbles fade over 200
        // ms while the view shrinks over 600 ms, firing onEndScaleStart and onEndScaleEnd.
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(0, 1.0F).setDuration(700);
        objectAnimator.addUpdateListener(animation -> setEndRocketPercent((float) animation.getAnimatedValue()));
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1F, 0F).setDuration(200);
                alphaAnimator.addUpdateListener(animation -> setBubbleAlpha((float) animation.getAnimatedValue()));
                alphaAnimator.start();
                // The shrink starts from the current width and sets both sides to the same size,
                // so the view ends as a square.
                ValueAnimator endScalerAnimator = ValueAnimator.ofInt(mWidth, mEndScaledSize).setDuration(600);
                endScalerAnimator.addUpdateListener(animation -> setViewSize((int) animation.getAnimatedValue()));
                // The percent comes from the animated fraction rather than the size, so it runs 1
                // to 0 whatever the sizes are.
                endScalerAnimator.addUpdateListener(onEndScaleUpdate -> mEndScalePercent = 1F - onEndScaleUpdate.getAnimatedFraction());
                endScalerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (null != mListener) {
                            mListener.onEndScaleEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (null != mListener) {
                            mListener.onEndScaleStart();
                        }
                    }
                });

                endScalerAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                if (null != mListener) {
                    mListener.onBoostReallyEnd();
                }
            }
        });
        objectAnimator.start();
    }

    /**
     * These private setters are called from the animators' update listeners. This one requires
     * layout params to be present, and
     * onSizeChanged then updates mWidth and mHeight.
     */
    private void setViewSize(int size) {
        // Both sides get the same value; requestLayout triggers onSizeChanged, which updates
        // mWidth and mHeight for the next draw.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = size;
        params.height = size;
        requestLayout();
    }

    private void setEndRocketPercent(float percent) {
        // No invalidate is needed because the frame loop redraws every 16 ms.
        mEndRocketPercent = percent;
    }

    private void setReadyPercent(float percent) {
        mReadyPercent = percent;
    }

    /**
     * Inner class, so it reads the outer view's bounds, speed and rocket state directly.
     */
    public class Bubble {

        public float radius;
        public int positionY;

        public Bubble(float r) {
            radius = r;
        }

        public boolean canMove() {
            // A bubble stays active until it passes the background's bottom edge.
            return positionY < mBgD.getBounds().bottom;
        }

        public void move() {
            // Moves down 2 dp per tick and grows by 9% to 15% of the initial radius; a 10 dp start
            // grows 0.9 to 1.5 dp per tick.
            positionY += mBubbleSpeed;
            radius = (float) (radius + mBubbleInitRadius * (0.09f + Math.random() * 0.06f));
        }

        public void reset() {
            if (mEndRocketPercent >= 1) {
                // After the rocket has left, recycled bubbles go to Integer.MIN_VALUE, far above
                // the draw threshold, so they are never drawn again yet still count as movable.
                positionY = Integer.MIN_VALUE;
            } else {
                positionY = mRocketD.getBounds().bottom;
            }

            radius = mBubbleInitRadius;
        }
    }

    public void setOnBoostStateChangeListener(OnBoostEndStateChangeListener l) {
        mListener = l;
    }

    private void setBubbleAlpha(float percent) {
        mBubbleAlpha = percent;
    }

    private void setFinalEndOkAlpha(float alpha) {
        mFinalEndOkAlpha = alpha;
        // Invalidates explicitly, so the ok drawable redraws even when the frame loop is not
        // running.
        invalidate();
    }

    public void showFinalEndOk() {
        // The 240 ms fade only shows while mEndScalePercent is below 0.3, because drawEndCircle
        // draws nothing otherwise.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1F).setDuration(240);
        animator.addUpdateListener(animation -> setFinalEndOkAlpha((float) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Callbacks fire in this order: prepare start and really start around the ready animation,
     * really end at the start of the exit, then the shrink's start and end.
     */
    public interface OnBoostEndStateChangeListener {
        void onBoostPrepareStart();

        void onBoostReallyStart();

        void onBoostReallyEnd();

        void onEndScaleStart();

        void onEndScaleEnd();
    }
}
