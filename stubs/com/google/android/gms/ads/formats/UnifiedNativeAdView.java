// Stand-in for Google Mobile Ads' UnifiedNativeAdView (play-services-ads 19.x): an empty view, since no native ad
// is ever loaded here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public final class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
