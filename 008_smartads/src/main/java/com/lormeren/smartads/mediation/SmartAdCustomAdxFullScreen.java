/*
 * Serves interstitials through a Google Mobile Ads InterstitialAd as a custom event.
 * requestInterstitialAd saves the mediation listener, creates the ad for the given unit id,
 * attaches a listener that forwards each ad event to it, and loads. showInterstitial shows the ad
 * once it has loaded and otherwise reports a load failure. The loadFailed flag is set by the
 * failure callback and cleared at each load, which lets onResume retry a failed load.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class SmartAdCustomAdxFullScreen implements CustomEventInterstitial {

	InterstitialAd interstitialAd;
	CustomEventInterstitialListener listener;
	AdListener adListener;
	/**
	 * True only between a failed load and the next call to load().
	 */
	boolean loadFailed;
	
	public SmartAdCustomAdxFullScreen() {
		log("instance created........");
	}

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String id, MediationAdRequest request, Bundle extras) {
		log("requestInterstitialAd: " + id);
		this.listener = listener; 
		interstitialAd = new InterstitialAd(context);
		// The listener is attached before load() runs, so the result of the first load is
		// delivered.
		adListener = getAdlistener();
		interstitialAd.setAdUnitId(id);
		interstitialAd.setAdListener(adListener);
		load();
	}
	
	private AdListener getAdlistener() {
		
		return new AdListener() {
			
			@Override
			public void onAdOpened() {
				
				super.onAdOpened();
				
				listener.onAdOpened();
				log("onAdOpened");
			}
			
			@Override
			public void onAdLeftApplication() {
				
				super.onAdLeftApplication();
				
				listener.onAdLeftApplication();
				log("onAdLeftApplication");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				
				super.onAdFailedToLoad(errorCode);
				// Marks the ad so that the next onResume requests it again.
				loadFailed = true;
				listener.onAdFailedToLoad(errorCode);
				log("onAdFailedToLoad: " + errorCode);
			}
			@Override
			public void onAdLoaded() {
				
				super.onAdLoaded();
				listener.onAdLoaded();
				log("onAdLoaded");
			}
			
			@Override
			public void onAdClosed() {
				
				super.onAdClosed();
				
				listener.onAdClosed();				
				log("onAdClosed");
			}
		};
	}
	
	
	private void load() {
		// Cleared before each request, so a retried load starts as not failed and only a new
		// failure sets the flag again.
		loadFailed = false;
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	/**
	 * This method should be called to present Full Ad
	 * If you call this method before receiving onAdLoaded() you will receive an onAdFailedToLoad() with ERROR_CODE_INTERNAL_ERROR
	 */
	@Override
	public void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			log("shoInterstitial()");
		} else {
			// Calling show too early is reported as a load failure with the internal error code
			// rather than ignored.
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
			log("onAdFailedToLoad(0)");
		}
	}

	@Override
	public void onDestroy() {
		log("onDestroy...........");
	}

	@Override
	public void onPause() {
		log("onPause............");
	}

	@Override
	public void onResume() {
		// On resume, an ad whose last load failed is requested again. Before the first request
		// interstitialAd is null, so only the log runs.
		if (interstitialAd != null && loadFailed) {
			load();
		}
		log("onResume........");
	}
	
	private void log(String message) {
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
	}

}
