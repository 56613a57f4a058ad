/*
 * Maps a fully qualified ad adapter class name to the short network label used in tracker events,
 * logging each input first. Only exact, case-sensitive matches count; anything unmatched becomes
 * "UNKNOWN".
 */
package com.lormeren.smartads.mobiletracker;

import com.lormeren.smartads.helper.SmartAdsInformationHelper;

public class NetworkConversion {

    public static String convert(String networkClass) {
        // Logging runs before the null check, so a null input is still logged, as the text "null".
        SmartAdsInformationHelper.instance().log(String.format("(%s) network class: %s", NetworkConversion.class.getName(), networkClass));
        String result;

        // Null input yields null rather than "UNKNOWN", keeping an absent class distinct from an
        // unrecognised one.
        if (networkClass == null) {
            return null;
        }

        if ("com.jirbo.adcolony.AdColonyAdapter".equals(networkClass)) {
            result = "AD_COLONY";
        } else if ("com.google.ads.mediation.facebook.FacebookAdapter".equals(networkClass)) {
            result = "AUDIENCE_NETWORK";
        } else if ("com.google.ads.mediation.flurry.FlurryAdapter".equals(networkClass)) {
            result = "FLURRY";
        } else if ("com.mopub.mobileads.dfp.adapters.MoPubAdapter".equals(networkClass)) {
            result = "MOPUB";
        } else if ("com.google.ads.mediation.millennial.MillennialAdapter".equals(networkClass)) {
            result = "MILLENNIAL_MEDIA";
        } else if ("com.adlib.ads.custom.SmartAdCustomVungle".equals(networkClass)) {
            result = "VUNGLE";
        } else if ("com.adlib.ads.custom.SmartAdCustomAdxFullScreen".equals(networkClass)
                || "com.adlib.ads.custom.SmartAdCustomAdxStandard".equals(networkClass)) {
            // Two class names, one full-screen and one standard, share this single label.
            result = "ADX";
        } else{
            result = "UNKNOWN";
        }

        return result;
    }
}
