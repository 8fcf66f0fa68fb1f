/*
 * Runs the launch screen: it checks storage access, plays a one-shot loading animation, may show
 * an app-open ad, and then opens HomeActivity and finishes. If storage access is already granted,
 * the animation starts from onCreate. Otherwise the start button leads to a permission request
 * whose result, granted or not, stores the first-start flags and starts the animation. The end or
 * cancel of the animation, or the completion of the ad, calls startMainLayout, which does nothing
 * while the static AppOpenManager.isMainActivity flag is true. The screen also shows a rights text
 * with tappable privacy and terms links.
 */
package com.valrinor.filemanager.ui.splash;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.common.lib.statistical.privacy.PrivacyManager;
import com.zaldalia.misc.PreferenceUtils;
import com.valrinor.filemanager.DocumentsApplication;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ads.AppOpenManager;
import com.valrinor.filemanager.ads.InterstitialAdManager;
import com.valrinor.filemanager.config.RemoteConfig;
import com.valrinor.filemanager.database.PreferenceHelper;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.main.HomeActivity;
import com.valrinor.filemanager.utils.CheckPermissions;
import com.valrinor.filemanager.utils.TrackingUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import debug.log.AppLogger;

public class SplashActivity extends BaseActivity implements PrivacyManager.IPrivacyDialogListener {
    public LottieAnimationView lottieAnimView;
    public LinearLayout btnGuidePermission;
    public LinearLayout btnLoadingSplash;
    public RxPermissions rxPermissions;
    public TextView tvPricary;

    public Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        ButterKnife.bind(this);
        mContext = this;
        // Clearing the static flag lets the startMainLayout checks below pass for this launch.
        AppOpenManager.isMainActivity = false;
        RemoteConfig.getInstance().fetch();
        // initLottie must run before checkPermissionLocation, because the latter may start
        // playback at once, and the end listener has to be attached first for the screen to move
        // on to HomeActivity.
        initLottie();
        checkPermissionLocation();
        InterstitialAdManager.getInstance(mContext).initAd();
        tvPricary.setText(createRightsText());
        // LinkMovementMethod is what lets the ClickableSpan links in the rights text receive taps.
        tvPricary.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored on the splash screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void onViewClicked() {
        TrackingUtils.subscribeEvent(mContext, "START_APP_ON_SPLASH");
        requestPermission();
    }

    public void startMainLayout() {
        // Once the flag is true, callers return here without starting another HomeActivity.
        if (AppOpenManager.isMainActivity) return;
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    private void initLottie() {
        initOpenBeta();
        final Application application = getApplication();
        lottieAnimView.setAnimation("loading_splash.json");
        lottieAnimView.setRepeatCount(0);
        lottieAnimView.loop(false);
        lottieAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // The home screen is opened here only when no app-open ad is on screen. While an
                // ad is showing, the ad's completion callback in initOpenBeta opens it instead.
                if (!((DocumentsApplication) application).getAppOpenManager().isShowingAd() && !AppOpenManager.isMainActivity) {
                    startMainLayout();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!((DocumentsApplication) application).getAppOpenManager().isShowingAd() && !AppOpenManager.isMainActivity) {
                    startMainLayout();
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }


    private void initOpenBeta() {
        // An ad is tried only once KEY_FIRST_START is true, and that flag is stored by
        // requestPermission. Any launch before then skips the ad entirely.
        if (!PreferenceHelper.getInstances().getBooleanSPR("KEY_FIRST_START", false, mContext)) {
            return;
        }
        ((DocumentsApplication) getApplication()).getAppOpenManager().showAdIfAvailable(this,
                new AppOpenManager.OnShowAdCompleteListener() {

                    @Override
                    public void onShowAdComplete() {
                        AppLogger.error(("onShowAdComplete"));
                        startMainLayout();
                    }
                });
    }

    private void checkPermissionLocation() {
        // When storage access is already granted, the animation starts at once. Otherwise the
        // layout stays as inflated until the start button is tapped.
        Boolean checkResuilt = CheckPermissions.getInstant().checkAccessStoragePermission(mContext);
        if (checkResuilt) {
            startLottie();
        }
    }

    private void requestPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        TrackingUtils.subscribeEvent(mContext, "GRANT_PERMISSION_SPLASH");
                    } else {
                        // At least one permission is denied
                        TrackingUtils.subscribeEvent(mContext, "DENIED_PERMISSION_SPLASH");
                    }
                    // Both outcomes store the first-start flags and go on to the animation, so a
                    // denied request still reaches the home screen.
                    PreferenceUtils.set("FIRT_START", true);
                    startLottie();
                    PreferenceHelper.getInstances().setBooleanSPR("KEY_FIRST_START", true, mContext);

                });
    }

    public void startLottie() {
        // Swaps the permission guide and rights text for the loading view before playback. With a
        // repeat count of 0, the animation plays once and then fires onAnimationEnd.
        btnGuidePermission.setVisibility(View.GONE);
        btnLoadingSplash.setVisibility(View.VISIBLE);
        tvPricary.setVisibility(View.GONE);
        lottieAnimView.setVisibility(View.VISIBLE);
        lottieAnimView.playAnimation();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismissed(int dialogCode, int type) {
    }

    public void onPrivacyClick(View view) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy-policy"));
            startActivity(browserIntent);
        } catch (Exception e) {
            // A failure to open the page, such as no app handling ACTION_VIEW, is passed to
            // AppLogger.logException instead of propagating.
            AppLogger.logException((e));
        }

    }

    public void onTermsClick(View view) {
        try {
            Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms-of-service"));
            startActivity(termsIntent);
        } catch (Exception e) {
            AppLogger.logException((e));
        }
    }

    private SpannableStringBuilder createRightsText() {
        final String textOrigin1 = getString(R.string.about_rights_1);
        final String textOrigin2 = getString(R.string.about_rights_2);
        final String textOrigin3 = getString(R.string.about_rights_3);
        final String textOrigin4 = getString(R.string.about_rights_4);
        // The four parts are joined with single spaces. For example, with parts of 10, 14, 4 and
        // 16 characters, the privacy part starts at 11 and its span ends at 25, and the terms part
        // starts at 31 and ends at 47.
        String text = textOrigin1 + " " + textOrigin2 + " " + textOrigin3 + " " + textOrigin4;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // indexOf returns the first match, so a span lands on an earlier occurrence if the same
        // text also appears in a preceding part.
        int indexPrivacy = text.indexOf(textOrigin2);
        int indexTerm = text.indexOf(textOrigin4);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onPrivacyClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Each link is drawn blue and underlined. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                // later inserted at either edge outside the link.
                ds.setColor(getResources().getColor(R.color.about_text_color_blue));
                ds.setUnderlineText(true);
            }
        }, indexPrivacy, indexPrivacy + textOrigin2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onTermsClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.about_text_color_blue));
                ds.setUnderlineText(true);
            }
        }, indexTerm, indexTerm + textOrigin4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }
}
