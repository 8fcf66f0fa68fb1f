/*
 * Keeps the app's ad objects in static fields that any class can set and read, along with a
 * full-screen ad counter and a broadcast action name; destroyAds resets all of it.
 */
package com.valrinor.filemanager.utils;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class ConstAdsMob {

    public static AdView BANNER_AD;
    public static InterstitialAd INTERSTITIAL_IN_APP;

    // Native ads
    public static UnifiedNativeAdView unifiedNativeAdView;
    public static UnifiedNativeAdView unifiedNativeAdViewOther;

    // Full Screen ads
    public static int countFullScreenAd = 0;

    public static final String ACTION_GIFT_ADS_LOADED = "action_gift_ad_loaded";

    /**
     * Clears each static ad reference and sets the full-screen counter back to zero, so the next
     * ad use starts from nothing.
     */
    public static void destroyAds() {
        BANNER_AD = null;
        INTERSTITIAL_IN_APP = null;
        countFullScreenAd = 0;
        unifiedNativeAdView = null;
        unifiedNativeAdViewOther = null;
    }
}
