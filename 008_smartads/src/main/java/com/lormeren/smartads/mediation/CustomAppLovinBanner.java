/*
 * Loads AppLovin banners for AdMob as a custom event. requestBannerAd builds an AppLovinAdView on
 * AdManager's activity rather than the passed context. It routes clicks to the AdMob listener,
 * then asks the AppLovin ad service for the next banner. A received ad is rendered into the view,
 * and the view is handed to AdMob; a failed load is reported as no fill. The pause, resume and
 * destroy callbacks reach the view only once a request has created it.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class CustomAppLovinBanner implements CustomEventBanner{
	
	/**
	 * Null until the first requestBannerAd; each later request replaces it with a new view.
	 */
	private AppLovinAdView adView;
	
	public CustomAppLovinBanner() {
		log("instance created for AppLovin Banner....");
	}

	@Override
	public void onPause() {
		log("onPause...");
		if(adView != null){
			adView.pause();
		}
	}

	@Override
	public void onResume() {
		log("onResume...");
		if(adView != null){
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		log("onDestroy...");
		if(adView != null){
			adView.destroy();
		}
	}

	@Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter,
            AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		log("requestBannerAd:  network: AppLovin ");
		
		AppLovinSdk sdk = AppLovinSdk.getInstance(AdManager.instance().getActivity());
		adView = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, AdManager.instance().getActivity());
		// One AppLovin click is reported to AdMob as a click, an open and leaving the app, in that
		// order.
		adView.setAdClickListener(new AppLovinAdClickListener() {
			@Override
			public void adClicked(AppLovinAd ad) {
				listener.onAdClicked();
				listener.onAdOpened();
				listener.onAdLeftApplication();
			}
		});
        sdk.getAdService().loadNextAd(AppLovinAdSize.BANNER, new AppLovinAdLoadListener() {
        	
        	@Override
			public void failedToReceiveAd(int error) {
				// The AppLovin error code is discarded; every failure reaches AdMob as
				// ERROR_CODE_NO_FILL.
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
			
			@Override
			public void adReceived(AppLovinAd ad) {
				// Renders the ad before onAdLoaded, so the view AdMob receives already shows it.
				adView.renderAd(ad);
				listener.onAdLoaded(adView);
			}
		});
    }

	/**
	 * Prefixes each message with the class name before passing it to the shared mediation logger.
	 */
	private void log(String text){
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), text));
    }
}
