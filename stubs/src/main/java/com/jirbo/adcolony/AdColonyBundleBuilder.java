// Stand-in for the AdColony AdMob adapter's com.jirbo.adcolony.AdColonyBundleBuilder: the zone that
// AdMob's AdColony requests use.
package com.jirbo.adcolony;

public class AdColonyBundleBuilder {

    private static String zoneId;

    public static void setZoneId(String zoneId) {
        AdColonyBundleBuilder.zoneId = zoneId;
    }
}
