/*
 * Draws a cleaning animation on a view kept square: a filled centre disc, a thin ring around it, a
 * short arc riding on that ring, and twenty small dots. Each size change places the centre, the
 * ring's bounds and fresh dots outside the view. start() then drives one ValueAnimator that spins
 * the arc ten turns and pulls every dot into the centre, redrawing on each frame, while stop()
 * cancels it.
 */
package com.pririvo.mvp.ui.hiboard.cleaner.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CleanView extends View {
    public static final int DEFAULT_DURATION = 3500;

    public static final int PROGRESS_COLOR = 0xffffffff;
    public static final int POINT_COLOR = 0xb3ffffff;
    public static final int CENTER_COLOR = 0xffffffff;
    public static final int DEFAULT_POINT_SIZE = 20;

    /**
     * Evaluates to 108 degrees, where the arc begins on its first frame.
     */
    public static final float DEFAULT_START_ANGLE = 360 * 0.3f;
    public static final int DEFAULT_SWEEP_ANGLE = 60;

    public final Point mCenterPoint = new Point();
    public final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mProgressPaint = new Paint();
    public final Paint mPointPaint = new Paint();
    public final Paint mArcPaint = new Paint();

    /**
     * Radius of the centre disc; the ring and the arc sit at mBaseSize + mArcSize, for example
     * 80dp + 40dp = 120dp from the centre.
     */
    public final int mBaseSize;
    public final int mArcSize;
    public final List<Ball> mBalls = new ArrayList<>();
    public final RectF mProgressRect = new RectF();
    /**
     * Current start of the moving arc in degrees; the animator writes it each frame and start()
     * folds it back into 0 to 360.
     */
    public float startAngle = DEFAULT_START_ANGLE;
    public boolean isRunning;
    private ValueAnimator mAnimator;

    public static final int BALL_MAX_SIZE = (int) dp2px(10);
    public static final int BALL_MIN_SIZE = (int) dp2px(5);

    public final Random mBallRandom = new Random();

    public CleanView(Context context) {
        this(context, null);
    }

    public CleanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanView(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mBasePaint.setStyle(Paint.Style.FILL);
        mBasePaint.setColor(CENTER_COLOR);

        mArcPaint.setColor(PROGRESS_COLOR);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeWidth(dp2px(2));

        mProgressPaint.setColor(PROGRESS_COLOR);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(dp2px(1));

        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(POINT_COLOR);
        mPointPaint.setAntiAlias(true);

        mBaseSize = (int) dp2px(80);
        mArcSize = (int) dp2px(40);
    }

    /**
     * Converts dp to pixels with the system display metrics rather than this view's context, which
     * lets the static ball sizes use it.
     */
    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots are drawn first, so the centre disc painted next covers any dot that has reached
        // the middle.
        for (int i = 0; i < mBalls.size(); i++) {
            Ball ball = mBalls.get(i);
            canvas.drawCircle(ball.centerX, ball.centerY, ball.radius, mPointPaint);
        }
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mBaseSize, mBasePaint);
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mBaseSize + mArcSize,
                mProgressPaint);
        // Uses the ring's bounding box, so the 60 degree arc lies on the ring drawn just above it.
        canvas.drawArc(mProgressRect, startAngle, DEFAULT_SWEEP_ANGLE, false,
                mArcPaint);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Force a square view: the height follows the measured width
        int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterPoint.set(w / 2, h / 2);
        int radius = mBaseSize + mArcSize;
        mProgressRect.set(mCenterPoint.x - radius, mCenterPoint.y - radius,
                mCenterPoint.x + radius, mCenterPoint.y + radius);
        // Each size change drops the old dots and places 20 new ones; a running animation then
        // moves the new dots instead.
        mBalls.clear();
        for (int i = 0; i < 20; i++) {
            mBalls.add(generateBall(w, h));
        }
    }

    public Ball generateBall(int width, int height) {
        Ball ball = new Ball();
        // The radius runs from BALL_MIN_SIZE up to one pixel under BALL_MAX_SIZE, because nextInt
        // excludes its bound.
        int ballRadius = mBallRandom.nextInt(BALL_MAX_SIZE - BALL_MIN_SIZE) + BALL_MIN_SIZE;
        ball.setRadius(ballRadius);
        int centerX = width / 2;
        int centerY = height / 2;
        boolean centerXNeg = mBallRandom.nextInt(2) == 0;
        boolean centerYNeg = mBallRandom.nextInt(2) == 0;

        // Place the ball somewhere outside the visible bounds
        float x = centerXNeg
                ? -mBallRandom.nextInt(centerX) - ballRadius
                : mBallRandom.nextInt(centerX) + width + ballRadius;
        // For width 400 and radius 10 the left case gives x from -209 to -10 and the right case
        // 410 to 609, so the dot starts fully off screen; y is chosen the same way, putting each
        // dot diagonally outside one of the corners.
        ball.setX(x);
        float y = centerYNeg
                ? -mBallRandom.nextInt(centerY) - ballRadius
                : mBallRandom.nextInt(centerY) + height + ballRadius;
        ball.setY(y);
        // Records this spot as the start that reset() and the per-frame interpolation both read.
        ball.init();
        return ball;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public static class Ball {
        public float centerX;
        public float centerY;
        public float radius;

        public float initX;
        public float initY;
        public float initRadius;

        public void init() {
            initX = centerX;
            initY = centerY;
            initRadius = radius;
        }

        /**
         * Puts the dot back at its recorded start, so a repeated start() flies it in again from
         * outside rather than from the centre.
         */
        public void reset() {
            centerX = initX;
            centerY = initY;
            radius = initRadius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setX(float centerX) {
            this.centerX = centerX;
        }

        public void setY(float centerY) {
            this.centerY = centerY;
        }
    }

    public void start() {
        isRunning = true;
        for (int i = 0; i < mBalls.size(); i++) {
            Ball ball = mBalls.get(i);
            ball.reset();
        }
        // Cancels an animation already running, so two animators never write startAngle and the
        // dot positions at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Keeps the angle small across repeated starts, which each add 3600 degrees; for example
        // 3708 becomes 108.
        startAngle = startAngle % 360f;
        ValueAnimator animator =
                ValueAnimator.ofFloat(startAngle, startAngle + 360 * 10).setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            // The balls fly in from their start outside the view to the centre.
            float fraction = animation.getAnimatedFraction();
            for (Ball ball : mBalls) {
                // Straight-line step from start to centre: with initX -100, centre x 200 and
                // fraction 0.5, x is -100 + 300 * 0.5 = 50.
                ball.setX(ball.initX + (mCenterPoint.x - ball.initX) * fraction);
                ball.setY(ball.initY + (mCenterPoint.y - ball.initY) * fraction);
            }
            invalidate();
        });
        mAnimator = animator;
        animator.start();
    }

    public void stop() {
        // Leaves startAngle and the dots where the last frame put them; only the flag and the
        // animator are cleared.
        isRunning = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
