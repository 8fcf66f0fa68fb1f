/*
 * Keeps NUM_SNOWFLAKES flakes, each drawn through its SnowFlake with one shared oval drawable and
 * the current opacity. onDraw schedules the next frame itself, so the snow moves without an
 * outside timer. onSizeChanged rebuilds the flakes for the new size. endWithFadeOut animates the
 * opacity to 0 and then stops the frame loop.
 */
package com.pririvo.mvp.ui.hiboard.snow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Falling snow (white flakes) behind the CPU cooler result, until endWithFadeOut.
 */
public class SnowView extends View {
    private static final int NUM_SNOWFLAKES = 40;

    private final List<SnowFlake> mFlakes = new ArrayList<>();
    /**
     * One drawable is reused for every flake. Its paint is set to white once, in the constructor.
     */
    private final ShapeDrawable mFlake = new ShapeDrawable(new OvalShape());
    private float mOpacity = 1f;
    private boolean mEnded;

    public SnowView(Context context) {
        this(context, null);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFlake.getPaint().setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cleared first, so a resize replaces the flakes instead of adding more: the count stays
        // at 40. A size of zero leaves no flakes.
        mFlakes.clear();
        if (w > 0 && h > 0) {
            for (int i = 0; i < NUM_SNOWFLAKES; i++) {
                mFlakes.add(SnowFlake.create(getContext(), w, h));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEnded) {
            return;
        }
        for (SnowFlake flake : mFlakes) {
            flake.draw(canvas, mFlake, mOpacity);
        }
        // Each drawn frame requests the next one. This loop runs until mEnded is set.
        postInvalidateOnAnimation();
    }

    /**
     * Fades the snow out over duration ms, then stops it.
     */
    public void endWithFadeOut(long duration) {
        // Starts from the current opacity, so a second call fades on from where the first one had
        // reached.
        ValueAnimator animator = ValueAnimator.ofFloat(mOpacity, 0f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> mOpacity = (Float) animation.getAnimatedValue());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // From now on onDraw neither draws nor schedules frames. The invalidate clears the
                // last drawn flakes.
                mEnded = true;
                invalidate();
            }
        });
        animator.start();
    }
}
