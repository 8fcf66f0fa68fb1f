// Stand-in for Google Mobile Ads' MobileAds (play-services-ads 19.x): no ad SDK runs here.
package com.google.android.gms.ads;

public class MobileAds {

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
