package com.pririvo.mvp.ui.hiboard.snow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.pririvo.app.utils.Utilities;

public class SnowFlake {
    /**
     * On a Canvas y grows downward, so an angle of HALF_PI moves the flake straight down.
     */
    public static final float HALF_PI = (float) Math.PI * 0.5f;
    public static final float ANGLE_SEED = 25.0f;
    public static final float ANGLE_DIVISOR = 10000f;
    public static final float ANGE_RANGE = 0.1f;
    public static final float HALF_ANGLE_RANGE = ANGE_RANGE / 2;

    public final PointF mPosition = new PointF();

    public float mAngle;
    public float mIncrement;
    public float mFlakeSize;
    public float mAlpha;
    public Context context;
    public final RandomGenerator mRandom = new RandomGenerator();

    public SnowFlake(Context context) {
        this.context = context;
    }

    /**
     * Creates a new instance of a snowflake object
     */
    public static SnowFlake create(Context context, int w, int h) {
        SnowFlake flake = new SnowFlake(context);
        flake.reset(w, h, true);
        return flake;
    }

    /**
     * Determine if the flake can still be seen on screen
     */
    private boolean isInside(int w, int h) {
        // Particle is within screen bounds, allowing a margin of the flake size?
        return mPosition.x >= -mFlakeSize - 1 && mPosition.x <= w + mFlakeSize + 1 && mPosition.y >= -mFlakeSize - 1 && mPosition.y < h + mFlakeSize + 1;
    }

    /**
     * Updates the position of the snowflake on the screen
     */
    private void move(int w, int h) {
        double x = mPosition.x + (mIncrement * Math.cos(mAngle));
        double y = mPosition.y + (mIncrement * Math.sin(mAngle));

        // Each frame the heading drifts by at most 25/10000 = 0.0025 rad in either direction.
        mAngle += (mRandom.getRandom(-ANGLE_SEED, ANGLE_SEED) / ANGLE_DIVISOR);
        mPosition.set((float) x, (float) y);

        // Reset the snowflake if it has left screen limits
        if (!isInside(w, h)) {
            reset(w, h, false);
        }
    }

    /**
     * Resets the flake values
     */
    private void reset(int w, int h, boolean firstRun) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // w selects getRandom(int), so a canvas width of 0 throws.
        mPosition.x = mRandom.getRandom(w);
        // On reuse the flake starts just above the top edge, using the previous mFlakeSize because
        // that field is reassigned below. The first run scatters flakes over the whole height.
        mPosition.y = !firstRun ? (int) (-mFlakeSize - 1) : mRandom.getRandom(h);
        // Speed is 1 to 3 dp per frame, and size is 3 to 15 dp, used as a half side.
        mIncrement = mRandom.getRandom(Utilities.pxFromDp(1f, dm), Utilities.pxFromDp(3f, dm));
        mFlakeSize = mRandom.getRandom(Utilities.pxFromDp(3f, dm), Utilities.pxFromDp(15f, dm));
        // This gives HALF_PI ± 0.05 rad, so the fall is nearly vertical.
        mAngle = (mRandom.getRandom(ANGLE_SEED) / ANGLE_SEED) * ANGE_RANGE + HALF_PI - HALF_ANGLE_RANGE;
        mAlpha = (mRandom.getRandom(0.2f, 0.6f));
    }

    /**
     * Render the flake
     */
    public void draw(Canvas canvas, Drawable flake, float opacity) {
        // Move the flake
        move(canvas.getWidth(), canvas.getHeight());

        // Draw the flake
        if (flake != null) {
            float dx = mPosition.x;
            float dy = mPosition.y;
            float flakeSize = mFlakeSize;
            // The bounds form a square 2×size wide, centred on the position.
            flake.setBounds((int) (dx - flakeSize), (int) (dy - flakeSize), (int) (dx + flakeSize), (int) (dy + flakeSize));
            // Drawable alpha is 0 to 255. For example, 0.4 × 255 × 1.0 gives 102.
            flake.setAlpha((int) (mAlpha * 255 * opacity));
            flake.draw(canvas);
        }
    }
}
