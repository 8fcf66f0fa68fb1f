/*
 * A custom view animates a battery-cleanup result: a background disc, a scan wave and scan line
 * that rotate over it, app icons, and an ending that shrinks the view and shows a ring and an OK
 * mark. Animators drive the state fields through setters that call invalidate, and onDraw reads
 * those fields on each frame. Construction schedules the scan fade-in and the rotation for one
 * second later. Calling endBattery shrinks the view, then fades in the OK icon and stops the
 * rotation.
 */
package com.pririvo.mvp.ui.hiboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.pririvo.app.utils.Utilities;
import com.pririvo.mvp.ui.hiboard.utils.IconUtil;
import com.valrinor.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class HiboardResultBatteryView extends View {
    /**
     * Filled by addClearingApp and drawn in list order by drawIcons.
     */
    public List<IconInfo> mIcons = new ArrayList<>();
    public Drawable mBgD;
    public Drawable mScanWaveD;
    public Drawable mScanLineD;
    public Drawable mFinalEndOkD;
    public Paint mWavePaint;
    public Paint mIconPaint;
    public ObjectAnimator mRotationAnimator;
    public Rect mIconResRect = new Rect();
    public Rect mIconDstRect = new Rect();

    public int mWidth;
    public int mHeight;

    // 状态值
    public float mPreScanPercent;
    /**
     * Degrees from 0 to 360. drawScan rotates the scan layers around the view centre by this
     * amount.
     */
    public float mScanRotation;


    /**
     * 50dp converted to pixels. endBattery shrinks both width and height to this size.
     */
    public int mEndScaledSize; //结束缩小到的尺寸


    /**
     * Falls from 1 to 0 as the shrink animation's fraction goes from 0 to 1. drawBg fades the
     * background between 1 and 0.3, and drawEndCircle draws only below 0.3.
     */
    public float mEndScalePercent = 1f; //结束动画缩放百分比 1-->0 end
    /**
     * Goes from 0 to 1 after the shrink ends. While it is 0, the OK icon is not drawn.
     */
    public float mFinalEndOkAlpha;  //最终OK的 显示动画

    public HiboardResultBatteryView(Context context) {
        this(context, null);
    }

    public Context context;

    public HiboardResultBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initResource();

        initDimens();
        initPaint();


        // 延迟 1 秒启动扫描动画
        postDelayed(() -> {
            // Fades the scan layers in over 300ms. The listener writes through the setter, so
            // every frame also invalidates the view.
            ObjectAnimator oa = ObjectAnimator.ofFloat(this, "preScanPercent", 0f, 1f).setDuration(300);
            oa.setInterpolator(new LinearInterpolator());
            oa.addUpdateListener(va -> setPreScanPercent((float) va.getAnimatedValue()));
            oa.start();
            startRotation();
        }, 1000);
    }

    private void startRotation() {
        if (mRotationAnimator == null) {
            // Created once and then reused. Each 1s pass restarts at 0 degrees, and it repeats
            // until endBattery cancels it.
            mRotationAnimator = ObjectAnimator.ofFloat(this, "scanRotation", 0f, 360f).setDuration(1000);
            mRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mRotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mRotationAnimator.setInterpolator(new LinearInterpolator());
            mRotationAnimator.addUpdateListener(va -> setScanRotation((float) va.getAnimatedValue()));
        }

        // Cancelling a running animator first makes a repeated call restart the rotation from 0.
        if (mRotationAnimator.isRunning()) {
            mRotationAnimator.cancel();
        }

        mRotationAnimator.start();
    }


    private void initResource() {
        Resources res = getResources();
        mBgD = res.getDrawable(R.drawable.bg_hiboard_battery_view_bg);
        mScanWaveD = res.getDrawable(R.drawable.bg_hiboard_battery_view_scan_wave);
        mScanLineD = res.getDrawable(R.drawable.bg_hiboard_battery_view_scan_line);
        mFinalEndOkD = getResources().getDrawable(R.drawable.ic_ok);

    }

    private void initDimens() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mEndScaledSize = Utilities.pxFromDp(50, dm);
    }

    private void initPaint() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setColor(Color.WHITE);
        mWavePaint.setStyle(Paint.Style.STROKE);
        // drawEndCircle later overrides this stroke width with 1.5dp.
        mWavePaint.setStrokeWidth(Utilities.pxFromDp(1.6f, dm));

        mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }


    public void addClearingApp(String iconUrl) {

        PackageManager pm = context.getPackageManager();
        // Flag 0 asks for basic package info only, with no extra data.
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);

        int packageCount = installedPackages.size();


        // Takes the first six entries of the installed-package list, or all of a shorter one.
        for (int i = 0; i < 6 && i < packageCount; i++) {


            PackageInfo packageInfo = installedPackages.get(i);
            String applicationName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            Drawable packageIcon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());

            {
                IconInfo iconInfo = new IconInfo();
                // drawIcons paints with drawBitmap, so each icon is converted to a Bitmap once,
                // here.
                iconInfo.bitmap = IconUtil.drawableToBitmap(packageIcon);
                mIcons.add(iconInfo);

                // Each icon fades from 0 to 1 and grows from 0.5 to 1 over 200ms, through
                // IconInfo's setters.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(iconInfo, "alpha", 0f, 1f).setDuration(200);
                alphaAnimator.start();

                ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(iconInfo, "scale", iconInfo.scale, 1f).setDuration(200);
                scaleAnimator.start();
            }

        }
    }


    /**
     * Per-icon animated state. The public setters let ObjectAnimator find the "alpha" and "scale"
     * properties by name.
     */
    public class IconInfo {
        public Bitmap bitmap;

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float alpha;
        public float scale = 0.5f;

        private IconInfo() {
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        setDrawableDimens();
    }

    private void setDrawableDimens() {
        // All three layers share the full view bounds, so rotating around cx, cy turns the scan
        // layers in place over the background.
        mBgD.setBounds(0, 0, mWidth, mHeight);

        mScanWaveD.setBounds(mBgD.getBounds());
        mScanLineD.setBounds(mBgD.getBounds());
    }

    /**
     * 结束动画，缩放百分比 1 -> 0，结束后显示OK
     */
    public void endBattery() {

        // Animates the size from the current width down to mEndScaledSize over 600ms. Halfway
        // through, the size is midway between the two and mEndScalePercent is 0.5.
        ObjectAnimator as = ObjectAnimator.ofInt(this, "viewSize", mWidth, mEndScaledSize).setDuration(600);

        as.addUpdateListener(valueAnimator -> mEndScalePercent = 1 - valueAnimator.getAnimatedFraction());
        // Each frame resizes the layout. onSizeChanged then resets the drawable bounds, so the
        // artwork shrinks with the view.
        as.addUpdateListener(valueAnimator -> setViewSize((int) valueAnimator.getAnimatedValue()));

        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束， 启动中的OK动画
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(HiboardResultBatteryView.this, "finalEndOkAlpha", 0f, 1f).setDuration(240);
                oa1.addUpdateListener(va -> setFinalEndOkAlpha((float) va.getAnimatedValue()));
                oa1.start();

                // Rotation stops only after the shrink finishes, so the scan keeps turning while
                // it fades.
                if (mRotationAnimator != null) {
                    mRotationAnimator.cancel();
                }
            }
        });
        as.start();
    }

    /**
     * 设置控件宽高
     */
    private void setViewSize(int wd) {
        ViewGroup.LayoutParams lps = getLayoutParams();
        // The same value goes to both sides, which keeps the view square while it shrinks.
        lps.width = wd;
        lps.height = wd;
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = mWidth / 2f;
        float cy = mHeight / 2f;
        // Later layers paint over earlier ones, so the scan sits over the icons and the ring sits
        // on top.
        drawBg(canvas, cx, cy);
        drawIcons(canvas, cx, cy);
        drawScan(canvas, cx, cy);
        drawEndCircle(canvas, cx, cy);
    }

    private void drawScan(Canvas canvas, float cx, float cy) {
        float waveAlpha = 1f;
        // The wave stays hidden below 0.3, then ramps linearly to full. For example, 0.65 gives
        // (0.65-0.3)/0.7 = 0.5, or alpha 127. The line's alpha follows mPreScanPercent directly.
        if (mPreScanPercent < 0.3f) {
            waveAlpha = 0f;
        } else {
            if((mPreScanPercent >= 0.3f && mPreScanPercent < 1f)){
                waveAlpha = (mPreScanPercent - 0.3f) / 0.7f;
            }else if(mPreScanPercent >= 1f){
                waveAlpha = 1f;
            }else{
                waveAlpha = 0f;

            }
        }

        mScanWaveD.setAlpha((int) (255* waveAlpha));
        mScanLineD.setAlpha((int) (255 * mPreScanPercent));

        // 扫描图层的透明度不超过背景
        int bgQuality = ((BitmapDrawable) mBgD).getPaint().getAlpha();
        if (((BitmapDrawable) mScanWaveD).getPaint().getAlpha() > bgQuality) {
            mScanWaveD.setAlpha(bgQuality);
        }
        if (((BitmapDrawable) mScanLineD).getPaint().getAlpha() > bgQuality) {
            mScanLineD.setAlpha(bgQuality);
        }

        // save and restore limit the rotation to the scan layers, so the icons and the end ring
        // are not rotated.
        canvas.save();
        canvas.rotate(mScanRotation, cx, cy);
        mScanWaveD.draw(canvas);
        mScanLineD.draw(canvas);

        canvas.restore();
    }

    /**
     * 动画效果扩散-结束
     */
    private void drawEndCircle(Canvas canvas, float cx, float cy) {
        
        if (mEndScalePercent < 0.3f) {  //小于0.3，画圆
            mWavePaint.setAlpha(255);
            // The ring becomes more opaque as the percent falls. At 0.15 it gets (1-0.5)*255 =
            // 127, and at 0 it is fully opaque.
            mWavePaint.setColor(Color.argb((int) ((1 - mEndScalePercent / 0.3f) * 255), 255, 255, 255));
            mWavePaint.setStrokeWidth(Utilities.pxFromDp(1.5f, getResources().getDisplayMetrics()));
            // The radius is inset by the stroke width so the ring stays inside the background
            // bounds.
            canvas.drawCircle(cx, cy, mBgD.getBounds().width() / 2f - mWavePaint.getStrokeWidth(), mWavePaint);

            if (mFinalEndOkAlpha > 0) { //画OK, 不额外加PAINT，直接覆写drawable的alpha值
                Rect bd = mBgD.getBounds();
                // The margin on each side is 20% of the width. At 150px that is 30px, which leaves
                // a 90px OK icon.
                int permaringRect = (int) (bd.width() * 0.2f);

                // 四周各留出 20% 的边距
                mFinalEndOkD.setBounds(bd.left + permaringRect, bd.top + permaringRect,
                        bd.right - permaringRect, bd.bottom - permaringRect);
                mFinalEndOkD.setAlpha((int) (mFinalEndOkAlpha * 255));
                mFinalEndOkD.draw(canvas);
            }
        }

    }

    /**
     * ICONS
     */
    private void drawIcons(Canvas canvas, float cx, float cy) {
        Bitmap bitmap;

        for (IconInfo iconInfo : mIcons) {
            canvas.save();
            bitmap = iconInfo.bitmap;
            if (bitmap != null) {
                // The paint is shared, so each icon sets its own alpha before it is drawn.
                mIconPaint.setAlpha((int) (iconInfo.alpha * 255));
            }
            // Every icon is drawn with its top-left corner at pixel offset 300,300 in the view.
            canvas.drawBitmap(bitmap, 300, 300, mIconPaint);
            canvas.restore();
        }
    }


    /**
     * 背景透明度动画改变
     */
    private void drawBg(Canvas canvas, float cx, float cy) {

        //BG 结束的透明动画
        float a = (mEndScalePercent - 0.3f) / 0.7f;
        // Below a percent of 0.3 the formula goes negative, so it is clamped to 0. The background
        // is then invisible while the ring shows. For example, 0.65 gives 0.5, or alpha 127.
        a = a < 0 ? 0 : a;

        mBgD.setAlpha((int) (255 * a));
        mBgD.draw(canvas);
    }

    /**
     * The animation setters each call invalidate so that onDraw picks up the new value on the next
     * frame.
     */
    private void setPreScanPercent(float preScanPercent) {
        this.mPreScanPercent = preScanPercent;
        invalidate();
    }

    private void setScanRotation(float scanRotation) {
        this.mScanRotation = scanRotation;
        invalidate();
    }

    private void setFinalEndOkAlpha(float finalEndOkAlpha) {
        this.mFinalEndOkAlpha = finalEndOkAlpha;
        invalidate();
    }

}
