// Stand-in for Google Mobile Ads' RequestConfiguration (play-services-ads 19.x): no ad is requested, so it carries
// nothing.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {

        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
