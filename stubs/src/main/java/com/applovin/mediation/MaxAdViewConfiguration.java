// Stand-in for AppLovin MAX's MaxAdViewConfiguration: the adaptive type of a banner.
package com.applovin.mediation;

public final class MaxAdViewConfiguration {
    private final AdaptiveType adaptiveType;

    private MaxAdViewConfiguration(AdaptiveType adaptiveType) {
        this.adaptiveType = adaptiveType;
    }

    public AdaptiveType getAdaptiveType() {
        return adaptiveType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum AdaptiveType { NONE, ANCHORED, INLINE }

    public static final class Builder {
        private AdaptiveType adaptiveType = AdaptiveType.NONE;

        public Builder setAdaptiveType(AdaptiveType adaptiveType) {
            this.adaptiveType = adaptiveType;
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(adaptiveType);
        }
    }
}
