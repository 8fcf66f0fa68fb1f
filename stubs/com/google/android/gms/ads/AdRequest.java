// Stand-in for Google Mobile Ads' AdRequest (play-services-ads 19.x): carries nothing, since no ad is requested.
package com.google.android.gms.ads;

public class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
