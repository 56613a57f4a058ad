// Stand-in for AppLovin MAX's MaxAd: the ad a MAX callback reports.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    /** The ad the stand-ins serve: AppLovin's own network, with no revenue reported. */
    static MaxAd of(final MaxAdFormat format, final String adUnitId) {
        return new MaxAd() {
            @Override
            public MaxAdFormat getFormat() {
                return format;
            }

            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public double getRevenue() {
                return 0.0;
            }
        };
    }
}
