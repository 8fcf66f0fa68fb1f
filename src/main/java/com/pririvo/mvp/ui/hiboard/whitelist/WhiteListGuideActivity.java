/*
 * Shows a full-screen guide for the whitelist feature: a looping Lottie animation built from an
 * assets file and image folder, a close button and an underlined "don't show again" link. Both
 * buttons close the screen with finish, and only the link also touches the guide preference. Other
 * screens open it through launch.
 */
package com.pririvo.mvp.ui.hiboard.whitelist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.mvp.ui.activity.BaseActivity;
import com.valrinor.filemanager.R;

public class WhiteListGuideActivity extends BaseActivity {
    public TextView mDontShowAgainTv;
    public LottieAnimationView lottieAnimationView;

    private void initView(){
        lottieAnimationView = findViewById(R.id.lottie_animation_whitelist_guide);
        lottieAnimationView.setAnimation("whitelist_guide.json");
        lottieAnimationView.setImageAssetsFolder("whitelist_guide_images/");
        lottieAnimationView.playAnimation();
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);

        findViewById(R.id.img_whitelist_guide_close).setOnClickListener(v -> finish());

        mDontShowAgainTv = findViewById(R.id.tv_dont_show_again);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on in the next line.
        mDontShowAgainTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mDontShowAgainTv.getPaint().setAntiAlias(true);
        mDontShowAgainTv.setOnClickListener(v -> {
            Context context = getApplicationContext();
            // The preference is written only while needShowWhiteListGuide returns true; the screen
            // closes either way.
            if (Preferences.needShowWhiteListGuide(context)){
                Preferences.setNeedShowWhiteListGuide(context);
            }
            finish();
        });
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,WhiteListGuideActivity.class);
        // With CLEAR_TOP, if this guide is already in the task, the activities above it are
        // removed instead of a second copy stacking on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.whitelist_guide_layout);
        initView();
    }
}
