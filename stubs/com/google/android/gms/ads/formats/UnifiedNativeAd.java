// Stand-in for Google Mobile Ads' UnifiedNativeAd (play-services-ads 19.x): the type of a native ad, which is never
// loaded here.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
