// Stand-in for the Adjust attribution SDK entry point (com.adjust.sdk.Adjust). No Adjust server is
// reached: what the SDK would send (events, ad revenue, subscriptions, third-party sharing) is kept
// in SENT, the global parameters in two maps, the processed deep links in DEEPLINKS.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    public static final List<Object> SENT = new ArrayList<>();
    public static final List<AdjustDeeplink> DEEPLINKS = new ArrayList<>();
    public static final Map<String, String> GLOBAL_CALLBACK_PARAMETERS = new LinkedHashMap<>();
    public static final Map<String, String> GLOBAL_PARTNER_PARAMETERS = new LinkedHashMap<>();
    private static final AdjustInstance defaultInstance = new AdjustInstance();
    static AdjustConfig config;
    static String pushToken;
    static boolean resumed;

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        initSdk(adjustConfig);
    }

    /**
     * Only sets a flag here, whereas the Adjust SDK uses the onResume and onPause calls to track
     * sessions and to pause sending.
     */
    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        SENT.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        SENT.add(adRevenue);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        SENT.add(subscription);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        SENT.add(thirdPartySharing);
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    public static void setPushToken(String token, Context context) {
        setPushToken(token);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        DEEPLINKS.add(deeplink);
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        GLOBAL_CALLBACK_PARAMETERS.put(key, value);
    }

    public static void addGlobalPartnerParameter(String key, String value) {
        GLOBAL_PARTNER_PARAMETERS.put(key, value);
    }

    public static void removeGlobalCallbackParameter(String key) {
        GLOBAL_CALLBACK_PARAMETERS.remove(key);
    }

    public static void removeGlobalPartnerParameter(String key) {
        GLOBAL_PARTNER_PARAMETERS.remove(key);
    }

    public static void removeGlobalCallbackParameters() {
        GLOBAL_CALLBACK_PARAMETERS.clear();
    }

    public static void removeGlobalPartnerParameters() {
        GLOBAL_PARTNER_PARAMETERS.clear();
    }
}
