// Stand-in for Google Mobile Ads' com.google.android.gms.ads.RequestConfiguration: settings that
// apply to every request, here the maximum ad content rating.
package com.google.android.gms.ads;

public class RequestConfiguration {

    private final String maxAdContentRating;

    private RequestConfiguration(Builder builder) {
        maxAdContentRating = builder.maxAdContentRating;
    }

    public static class Builder {
        private String maxAdContentRating = "";

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
