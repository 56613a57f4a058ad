// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdSize: the kinds of ad it serves.
package com.applovin.sdk;

public class AppLovinAdSize {

    public static final AppLovinAdSize BANNER = new AppLovinAdSize("BANNER", 50);
    public static final AppLovinAdSize LEADER = new AppLovinAdSize("LEADER", 90);
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("INTER", -1);

    private final String label;
    private final int height;

    private AppLovinAdSize(String label, int height) {
        this.label = label;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return label;
    }
}
