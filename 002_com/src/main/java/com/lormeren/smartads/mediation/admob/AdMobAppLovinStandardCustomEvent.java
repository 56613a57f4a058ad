/*
 * Serves AppLovin banners through AdMob custom-event mediation. requestBannerAd maps AdMob's
 * requested size to an AppLovin banner or leaderboard size and builds an AppLovinAdView for it by
 * reflection, with a zone when the server parameter carries one. It then starts a load, with this
 * object as the view's load, display and click listener. A received ad records the ADMOB/APPLOVIN
 * pair and zone in StandardMediationInfo and hands the view to the mediation listener. Load
 * failures are translated to AdMob error codes, lifecycle calls are passed on to the view, and a
 * size with no AppLovin match fails the request with code 0.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.helper.URLHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;

public class AdMobAppLovinStandardCustomEvent implements CustomEventBanner, AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener {

    /**
     * Any height within 10 of the standard 50 maps to BANNER, so 40 to 60 inclusive.
     */
    private static final int BANNER_HEIGHT_OFFSET_TOLERANCE = 10;
    private static final int BANNER_STANDARD_HEIGHT = 50;
    private static final String DEFAULT_ZONE = "";

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventBannerListener listener;
    /**
     * Holds the zone used only for mediation info; the view's own zone is decoded separately in
     * createAdView.
     */
    private String zone = DEFAULT_ZONE;
    private AppLovinAdView adView;

    {
        logger.verbose("instance created");
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle extras) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);

        this.listener = listener;

        // Uses AppLovin's mediation tag, while createAdView reads the literal "zone" key; the two
        // agree only when that tag is "zone".
        zone = extractZone(serverParameter);

        AppLovinAdSize appLovinAdSize = appLovinAdSizeFromAdMobAdSize(adSize);

        // A null size means AdMob asked for a size AppLovin has no banner for, so the request
        // fails with code 0.
        if (appLovinAdSize != null) {
            adView = createAdView(appLovinAdSize, serverParameter, context, listener);
            // createAdView returns null only after it has reported the failure itself, so nothing
            // more is needed here.
            if (adView != null) {
                adView.loadNextAd();
            }
        } else {
            logger.error("Unable to request AppLovin banner");
            listener.onAdFailedToLoad(0);
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        logger.verbose("adReceived");

        // An empty or missing zone is recorded as null in the mediation info.
        String mediationZone = zone == null || zone.isEmpty() ? null : zone;
        StandardMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.APPLOVIN, mediationZone);

        // The listener is set in requestBannerAd, so it is null only if a callback arrives before
        // any request.
        if (listener != null) {
            listener.onAdLoaded(adView);
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        logger.verbose("failedToReceiveAd - [error code = %d]", errorCode);
        if ( listener != null ) {
            // Translated as in the interstitial event, for example -103 becomes 2.
            listener.onAdFailedToLoad(toAdMobErrorCode(errorCode));
        }
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        // Display and hide events are only logged; AdMob is not told of them.
        logger.verbose("adDisplayed");
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        logger.verbose("adHidden");
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        logger.verbose("adClicked");
        if (listener != null) {
            // One AppLovin click is reported to AdMob as three events: clicked, then opened, then
            // left application.
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
    }

    // Helper Methods
    private AppLovinAdSize appLovinAdSizeFromAdMobAdSize(AdSize adSize) {
        AppLovinAdSize appLovinAdSize = null;
        // Width -1 with height -2 is the full-width, auto-height pair (AdSize.FULL_WIDTH and
        // AdSize.AUTO_HEIGHT).
        boolean isFluidBanner = (adSize.getWidth() == -1) && (adSize.getHeight() == -2);

        // LARGE_BANNER is also served as AppLovin's standard BANNER size.
        if ((AdSize.BANNER.equals(adSize)) || (AdSize.LARGE_BANNER.equals(adSize)) || isFluidBanner) {
            appLovinAdSize = AppLovinAdSize.BANNER;
        } else if (AdSize.LEADERBOARD.equals(adSize)) {
            appLovinAdSize = AppLovinAdSize.LEADER;
        } else if (Math.abs(BANNER_STANDARD_HEIGHT - adSize.getHeight()) <= BANNER_HEIGHT_OFFSET_TOLERANCE) {
            appLovinAdSize = AppLovinAdSize.BANNER;
        }

        return appLovinAdSize;
    }

    private AppLovinAdView createAdView(AppLovinAdSize adSize, String serverParameter, Context context,
                                        CustomEventBannerListener listener) {
        AppLovinAdView adView = null;

        try {
            String zoneIdentifier = null;
            try {
                // A decoding failure leaves the zone null, so the zone-less constructor is used
                // below.
                zoneIdentifier = URLHelper.decodeQueryString(serverParameter).get("zone");
            }
            catch (UnsupportedEncodingException e) {
                logger.error("Could not decode 'zone' correctly: %s", serverParameter);
            }
            if (zoneIdentifier != null) {
                // Constructors are looked up by reflection; a missing constructor or one that
                // throws lands in the catch, which reports code 0 and returns null.
                Constructor<AppLovinAdView> constructor = AppLovinAdView.class.getConstructor(AppLovinAdSize.class,
                        String.class, Context.class);
                adView = constructor.newInstance(adSize, zoneIdentifier, context);
            } else {
                Constructor<AppLovinAdView> constructor = AppLovinAdView.class.getConstructor(AppLovinAdSize.class,
                        Context.class);
                adView = constructor.newInstance(adSize, context);
            }
        } catch (Throwable th) {
            logger.error("Unable to create AppLovinAdView.");
            listener.onAdFailedToLoad(0);
            return null;
        }

        // Full parent width, height of the requested AppLovin size
        int adViewHeight = AppLovinSdkUtils.dpToPx(context, adSize.getHeight());
        FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                adViewHeight);

        // The listeners are attached before requestBannerAd calls loadNextAd, so the first load
        // reports here.
        adView.setLayoutParams(adViewLayoutParams);
        adView.setAdLoadListener(this);
        adView.setAdDisplayListener(this);
        adView.setAdClickListener(this);

        return adView;
    }

    private String extractZone(String pServerParameter) {
        try {
            return URLHelper.decodeQueryString(pServerParameter).get(NetworkModel.APPLOVIN.getParamTagMediation());
        }
        catch (UnsupportedEncodingException e) {
            logger.error("Could not decode 'zone' correctly: %s", pServerParameter);
            return DEFAULT_ZONE;
        } catch(Exception e) {
            logger.error("Could not decode 'zone' correctly: %s. \n%s", pServerParameter, e.getMessage());
            return DEFAULT_ZONE;
        }
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
        // The null checks cover lifecycle calls before a request and requests where the view could
        // not be built.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
        if (adView != null) {
            adView.destroy();
        }
    }

    // Maps AppLovin error codes to AdMob ones: 3 = no fill, 2 = network error, 0 = internal error
    private static int toAdMobErrorCode(int applovinErrorCode) {
        // Worked through: 204 gives 3, -102 or -103 give 2, and any other code, such as -1, gives
        // 0.
        if (applovinErrorCode == 204) {
            return 3;
        }
        if ((applovinErrorCode == -103) || (applovinErrorCode == -102)) {
            return 2;
        }
        return 0;
    }

}
