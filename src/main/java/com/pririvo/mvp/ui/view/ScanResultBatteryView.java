/*
 * Draws a translucent filled bar with a battery bitmap stretched over the whole view on top of it.
 * onMeasure works out where the bitmap goes and where the bar's edges are from the measured size.
 * setShadowWidth moves the bar's right edge and requests a redraw. The bar starts at the left
 * inset and ends at half the view width plus shadowWidth, so it grows toward the right as
 * shadowWidth rises.
 */
package com.pririvo.mvp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pririvo.app.utils.CleanToolUtils;
import com.valrinor.filemanager.R;

public class ScanResultBatteryView extends View {
    public RectF dstRectF;
    public Rect srcRect;
    public Bitmap bitMap;
    public Paint bitmapPaints;
    public Paint dashPaints;
    public int shadowTop;
    public int shadowBottom;
    public int shadowLeft;
    public int shadowRight;
    /**
     * Extra length added past the view's midpoint to get the bar's right edge; it is 0 until
     * setShadowWidth is called.
     */
    public float shadowWidth;
    /**
     * Half the measured width, recomputed on every measure pass; with shadowWidth 0 the bar runs
     * from shadowLeft to the middle of the view.
     */
    public float defaultWidth;

    public ScanResultBatteryView(Context context) {
        this(context, null);
    }

    public float getDefaultWidth() {
        return defaultWidth;
    }

    public int getShadowLeft() {
        return shadowLeft;
    }

    public int getShadowRight() {
        return shadowRight;
    }

    public ScanResultBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanResultBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bitmapPaints = new Paint();
        bitmapPaints.setColor(Color.WHITE);
        bitmapPaints.setAntiAlias(true);
        bitmapPaints.setStyle(Paint.Style.FILL);

        dashPaints = new Paint();
        dashPaints.setColor(context.getResources().getColor(R.color.white_40));
        dashPaints.setAntiAlias(true);
        dashPaints.setStyle(Paint.Style.FILL);

        // The bitmap is decoded once, and srcRect covers all of it, so the whole image is scaled
        // into dstRectF on every draw.
        bitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_battery_scan_result);
        dstRectF = new RectF();
        srcRect = new Rect(0, 0, bitMap.getWidth(), bitMap.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn before the bitmap so the image paints over it. For example, width 200
        // and shadowWidth 40 give a right edge of 100 + 40 = 140.
        canvas.drawRect(shadowLeft, shadowTop, shadowWidth + defaultWidth, shadowBottom, dashPaints);
        canvas.drawBitmap(bitMap, srcRect, dstRectF, bitmapPaints);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        defaultWidth = width / 2f;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        dstRectF.set(0, 0, width, height);

        // The fixed dp insets are converted to pixels again on each measure, while bottom and
        // right are measured back from the current height and width.
        shadowTop = CleanToolUtils.dpToPx(10);
        shadowBottom = height - CleanToolUtils.dpToPx(8);
        shadowLeft = CleanToolUtils.dpToPx(8);
        shadowRight = width - CleanToolUtils.dpToPx(17);
    }

    /**
     * Calls invalidate so each new value shows at once, for example when it is driven step by step
     * from an animation.
     */
    public void setShadowWidth(float shadowWidth) {
        this.shadowWidth = shadowWidth;
        invalidate();
    }
}
