/*
 * Draws one white circle outline, with no progress arc, centred in the view. The stroke width is a
 * twentieth of the smaller side, and the radius takes off one stroke before halving, so the outer
 * edge just touches the shorter sides.
 */
package com.pririvo.mvp.ui.view.newCircle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring outline centred in the view (HiboardFragment keeps one in a field).
 */
public class RingProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        mPaint.setStrokeWidth(size / 20f);
        // On a 200 px side: stroke 10, radius (200-10)/2 = 95, so the outer edge is at 95+5 = 100.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size - size / 20f) / 2f, mPaint);
    }
}
