/*
 * Splash activity that decides between a first-run start group and a direct animation, then hands
 * off to HomeActivity. onCreate binds the views into the firstGroup and lottieAnimView fields and
 * attaches the animation listener; startLottie depends on those fields, so it must only run after
 * onCreate has set them. The start button clears the start flag and asks for storage permission,
 * and startLottie runs once no request is needed or the permission is granted. The animation's end
 * or cancel calls startMainLayout, which opens the main screen if it is not already open and
 * finishes this activity.
 */
package com.zaldalia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.pririvo.app.preferences.Preferences;
import com.pririvo.preference.BasePreference;
import com.zaldalia.common.BaseCommonActivity;
import com.zaldalia.misc.EventManager;
import com.zaldalia.misc.SystemBarTintManager;
import com.zaldalia.misc.Utils;
import com.zaldalia.setting.SettingsActivity;
import com.zaldalia.utils.AppStatus;
import com.obtazo.talent.permissions.PermissionCallbacks;
import com.obtazo.talent.permissions.PermissionsDog;
import com.obtazo.talent.permissions.Request;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.main.HomeActivity;
import common.support.logging.util.LogMessageBuilder;

import java.util.List;

/**
 * Splash screen. On first launch it shows a start group with the rights text, and on later
 * launches it goes straight to the animation. When the animation ends or is cancelled, it leads to
 * the main screen.
 */
public class StartActivity extends BaseCommonActivity {

    /**
     * Start group holding the rights text and start button; assigned in onCreate and hidden again
     * by startLottie.
     */
    public View firstGroup;

    /**
     * Animation view; initLottie configures it once in onCreate, before any startLottie call can
     * play it.
     */
    public LottieAnimationView lottieAnimView;

    public String adUnid = "";

    /**
     * Builds the rights sentence from four string resources and styles the privacy policy and
     * terms parts blue and underlined through ClickableSpans.
     */
    private SpannableStringBuilder createRightsText() {
        String agreeText = getString(R.string.about_rights_1);
        String privacyPolicy = getString(R.string.about_rights_2);
        String andText = getString(R.string.about_rights_3);
        String termsOfService = getString(R.string.about_rights_4);
        String result = LogMessageBuilder.concat(LogMessageBuilder.concat(agreeText, " ", privacyPolicy, " ", andText), " ", termsOfService);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
        // Spans are placed at the first occurrence of each part. If privacyPolicy or termsOfService
        // also appears earlier in the joined text, the styling lands there instead. For example,
        // with agreeText "ab" and privacyPolicy "cd", first is 3 and the span covers 3 to 5.
        int first = result.indexOf(privacyPolicy);
        // Both lookups find a match, because each part is contained in result, so neither index is
        // -1.
        int secound = result.indexOf(termsOfService);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Runs whenever the span is drawn, replacing the default link color with the app's
                // blue while keeping the underline.
                textPaint.setColor(getResources().getColor(R.color.about_text_color_blue));
                textPaint.setUnderlineText(true);
            }
        }, first, first + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(getResources().getColor(R.color.about_text_color_blue));
                textPaint.setUnderlineText(true);
            }
        }, secound, secound + termsOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the main screen already exists, it returns before setContentView, so no views are
        // bound and nothing later in this method runs.
        if (AppStatus.INSTANCE.isAppMainExits()) {
            startMainLayout();
            finish();
            return;
        }

        // The status bar is tinted before the layout is inflated, using the user's primary color.
        setUpStatusBar();
        setContentView(R.layout.activity_start);
        TextView primary = findViewById(R.id.startpage_pricary);
        lottieAnimView = findViewById(R.id.lottie_anim_view);
        firstGroup = findViewById(R.id.firstGroup);
        primary.setText(createRightsText());
        // LinkMovementMethod is needed for the ClickableSpans in the rights text to receive taps.
        primary.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.startbtn).setOnClickListener(v-> onCreateStartActivity(v));
        // The listener must be attached before either branch can call playAnimation, or the
        // hand-off on end would be missed.
        initLottie();
        // While the start flag is set, the start group is shown and the screen waits for the
        // button; otherwise the animation plays at once and a normal app-open event is logged.
        if (Preferences.getStartBtnVisible(this)) {
            firstGroup.setVisibility(View.VISIBLE);
            EventManager.BaseEvent.logFirstOpen();
        } else {
            startLottie();
            EventManager.BaseEvent.logAppOpen();
        }
    }

    public void setUpStatusBar() {
        // The primary color from settings is passed through Utils to get the status bar shade.
        int color = Utils.getStatusBarColor(SettingsActivity.getPrimaryColor(this));
        // Lollipop and later set the window color directly; KitKat has no such API, so a tint
        // manager draws the color instead.
        if (Utils.hasLollipop()) {
            getWindow().setStatusBarColor(color);
        } else if (Utils.hasKitKat()) {
            SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
            systemBarTintManager.setTintColor(color);
            systemBarTintManager.setStatusBarTintEnabled(true);
        }
        if (Utils.hasMarshmallow()) {
            // Setting this flag alone replaces any other system UI visibility flags and requests
            // dark status bar icons.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Starts the main screen unless it is already open, and finishes this activity; any exception
     * is swallowed.
     */
    public void startMainLayout() {
        try {
            // The same check as in onCreate, so no second HomeActivity is started when one already
            // exists.
            if (!AppStatus.INSTANCE.isAppMainExits()) {
                startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreateStartActivity(View v) {
        // The flag is cleared before the permission result is known, so the next launch skips the
        // start group whatever the user answers.
        Preferences.setStartBtnVisible(this, false);
        checkToGetStorgePermission(this);
    }

    private void checkToGetStorgePermission(Context ctx) {

        // The animation starts here when no request is needed, or once the permission is granted.
        if (!PermissionsDog.getDefault().shouldRequestPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
            Log.e("gtf", "checkToGetStorgePermission: 2131820560");
            startLottie();
            return;
        }

        // In the code shown, only the granted callback calls startLottie; the denial callback does
        // nothing, so after a refusal the start group stays visible.
        PermissionsDog.getDefault()
                .newChain(ctx)
                .requestPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .maxRetryCount(0)
                .showRationAutomic(false)
                .maxRationCount(0)
                .rationaleBundle(ctx.getString(R.string.permission_requested), ctx.getString(R.string.permission_float_btn), ctx.getString(R.string.privacy_dialog_action_no_desc), ctx.getString(R.string.clean_permission_description)
                        , 0)
                .appSettingsBundle(ctx.getString(R.string.permission_requested), ctx.getString(R.string.permission_float_btn), ctx.getString(R.string.whitelist_function_remove), ctx.getString(R.string.clean_permission_disable_description)
                        , 0)
                .addFlags(Request.FLAG_IGNORE_EXCEPTIONS)
                .addFlags(Request.FLAG_NOTICE_DENIED_PERMANENTLY)
                .callback(new PermissionCallbacks() {
                    @Override
                    public void onPermissionDenied(int requestCode, List<String> perms, List<String> untriedPerms) {

                    }

                    @Override
                    public void onPermissionGranted(int requestCode, List<String> perms, boolean triedAllPerms) {
                        // The permission state is written only while hasSentPermissionEvent is
                        // still false.
                        if (!BasePreference.hasSentPermissionEvent(ctx)) {
                            BasePreference.setPermissioned(ctx);

                        }
                        startLottie();
                    }
                }).build().request();
    }

    public void onShow() {
    }

    public void startLottie() {
        // Hides the start group and shows the animation view before playing, so the two never show
        // together.
        this.firstGroup.setVisibility(View.GONE);
        this.lottieAnimView.setVisibility(View.VISIBLE);
        this.lottieAnimView.playAnimation();
    }

    private void initLottie() {
        // The animation file and its image folder are read from the app's assets.
        this.lottieAnimView.setAnimation("start_output.json");
        this.lottieAnimView.setImageAssetsFolder("start_lottie_imgs/");
        // A repeat count of 0 with looping off plays the animation once, so onAnimationEnd fires
        // once and leads to the main screen.
        this.lottieAnimView.setRepeatCount(0);
        this.lottieAnimView.loop(false);
        this.lottieAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                StartActivity.this.startMainLayout();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                StartActivity.this.startMainLayout();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed so the user cannot leave the splash with it; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
