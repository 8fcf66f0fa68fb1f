/*
 * start loads up to MAX_ICONS icons of installed non-system apps, leaving out this app, then
 * drives one linear fraction from 0 to 1 over DURATION ms. onDraw splits that fraction across the
 * icons so they fade one at a time. The view sets itself to GONE when the animation ends.
 */
package com.pririvo.mvp.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the icons of installed user apps that fade out one after another while the battery
 * saver cleans.
 */
public class CleanAlphaIconView extends View {
    private static final int MAX_ICONS = 5;
    private static final long DURATION = 2500L;

    private final List<Drawable> mIcons = new ArrayList<>();
    private ValueAnimator mAnimator;
    /**
     * Stays 0 until start runs, so icons are drawn fully opaque before then.
     */
    private float mFraction;

    public CleanAlphaIconView(Context context) {
        this(context, null);
    }

    public CleanAlphaIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void start() {
        // Icons are reloaded on every start, and this happens on the caller's thread.
        loadIcons();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mFraction = (Float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so a cancelled run hides the view as
                // well.
                setVisibility(GONE);
            }
        });
        mAnimator.start();
    }

    private void loadIcons() {
        mIcons.clear();
        PackageManager pm = getContext().getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // Stops at five icons, taken in the order PackageManager lists the apps.
            if (mIcons.size() >= MAX_ICONS) {
                break;
            }
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !app.packageName.equals(getContext().getPackageName())) {
                mIcons.add(app.loadIcon(pm));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mIcons.size();
        if (count == 0) {
            return;
        }
        // Slots are sized for MAX_ICONS even when fewer icons are loaded, and the row is then
        // centred. Width 500, height 120, 3 icons: slot 100, size 66, left 100+17 = 117, top 27.
        int slot = getWidth() / MAX_ICONS;
        int size = Math.min(slot, getHeight()) * 2 / 3;
        int left = (getWidth() - slot * count) / 2 + (slot - size) / 2;
        int top = (getHeight() - size) / 2;
        for (int i = 0; i < count; i++) {
            // Icon i fades during its own share of the run: the first goes first.
            float own = Math.max(0f, Math.min(1f, mFraction * count - i));
            Drawable icon = mIcons.get(i);
            icon.setBounds(left + i * slot, top, left + i * slot + size, top + size);
            // With 3 icons at fraction 0.5, fraction*count is 1.5. Icon 0 gets own 1 (alpha 0),
            // icon 1 gets 0.5 (alpha 127) and icon 2 gets 0 (alpha 255).
            icon.setAlpha((int) (255 * (1f - own)));
            icon.draw(canvas);
        }
    }
}
