/*
 * Serves banners through a Google Mobile Ads AdView as a custom event. requestBannerAd creates the
 * view for the given unit id and size, attaches a listener that forwards load, failure, open,
 * close and leave-application events to the mediation listener, then loads. The lifecycle methods
 * pause, resume or destroy the view when one exists, and they always log.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class SmartAdCustomAdxStandard implements CustomEventBanner {

	/**
	 * Null until the first request; each request replaces it, and onDestroy does not clear it.
	 */
	AdView adView;
	
	public SmartAdCustomAdxStandard() {

		log("instance created......");
	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener, String id, AdSize size, MediationAdRequest request, Bundle extras) {

		log("requestBannerAd: " + id);
		
		adView = new AdView(context);
		adView.setAdUnitId(id);
		adView.setAdSize(size);
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				
				// The view itself is passed to the mediation listener as the loaded banner.
				listener.onAdLoaded(adView);
				log("onAdLoaded");
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				
				// The AdView's error code is passed through unchanged.
				listener.onAdFailedToLoad(errorCode);
				log("onAdFailedToLoad: " + errorCode);
			}
			
			@Override
			public void onAdLeftApplication() {
				
				super.onAdLeftApplication();
				
				listener.onAdLeftApplication();
				log("onAdLeftApplication");
			}
			
			@Override
			public void onAdOpened() {
				
				super.onAdOpened();
				
				listener.onAdOpened();
				log("onAdOpened");
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				
				listener.onAdClosed();
				log("onAdClosed");
			}
		});
		
		// Loading starts last, after the unit id, size and listener are set, so the listener
		// receives the result.
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onDestroy() {
		
		if (adView != null) {
			adView.destroy();
		}
		log("onDestroy.........");
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		log("onPause.........");
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		log("onResume.........");
	}
	
	private void log(String message) {
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
	}
	
}
