package com.valrinor.filemanager.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads the banner and native ads into ConstAdsMob and puts them into their containers. A container
 * stays as it is while its ad has not loaded.
 */
public class Advertisements {
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Loads a native ad; once it arrives, it is shown in the given layout and kept as
     * ConstAdsMob.unifiedNativeAdViewOther.
     */
    public static void loadNativeAdapter(final Activity activity, final int layout) {
        AdLoader adLoader = new AdLoader.Builder(activity, NATIVE_AD_UNIT_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
                        adView.addView(activity.getLayoutInflater().inflate(layout, adView, false));
                        adView.setNativeAd(unifiedNativeAd);
                        ConstAdsMob.unifiedNativeAdViewOther = adView;
                    }
                }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a banner into container and keeps it as ConstAdsMob.BANNER_AD once it has loaded.
     */
    public static void initAdViewBanner(Activity activity, final LinearLayout container) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ConstAdsMob.BANNER_AD = adView;
                addBannerAdsToContainer(container, adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void addBannerAdsToContainer(ViewGroup container, AdView adView) {
        addViewToContainer(container, adView);
    }

    /**
     * Moves adView into container; a null adView (no ad loaded) leaves the container as it is.
     */
    public static void addViewToContainer(ViewGroup container, View adView) {
        if (container == null || adView == null) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }
}
