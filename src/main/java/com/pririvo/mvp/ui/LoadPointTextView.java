/*
 * Cycles the text of a TextView through the dotText strings while a repeating animation runs, as a
 * loading indicator. The constructor builds the animator, startLoadingAnim starts it, and
 * stopLoadingAnim cancels it, drops it and hides the view.
 */
package com.pririvo.mvp.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class LoadPointTextView extends TextView {
    public ValueAnimator scanValueAnimator; //动画值
    public String[] dotText = {" .", " ..", " ..."};

    public LoadPointTextView(Context context) {
        this(context, null);
    }

    public LoadPointTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadPointTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化动画，
        if (scanValueAnimator == null) {
            // Runs integer values 0 to 3 over 1.5 seconds and repeats without end. Each update
            // picks the dot string for the current value.
            scanValueAnimator = ValueAnimator.ofInt(0, 3)
                    .setDuration(1500);
            scanValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int mAnimatorValue = (int) animation.getAnimatedValue();
                    // The modulo keeps the index inside dotText. For example, the end value 3 maps
                    // to 3 % 3 = 0, which is the one-dot string.
                    LoadPointTextView.this.setText(dotText[mAnimatorValue % dotText.length]);
                }
            });
        }
    }

    /**
     * 开始动画
     */
    public void startLoadingAnim() {
        if (scanValueAnimator != null && !scanValueAnimator.isRunning()) {
            scanValueAnimator.start();
        }
    }

    /**
     * 停止动画
     */
    public void stopLoadingAnim() {

        if (scanValueAnimator != null) {
            scanValueAnimator.cancel();
            // Once the animator is null, a later startLoadingAnim on this instance does nothing.
            scanValueAnimator = null;
        }

        LoadPointTextView.this.setVisibility(GONE);
    }


}
