/*
 * Adapts a MoPub banner to the Google Mobile Ads custom event banner interface. requestBannerAd
 * builds a MoPubView on the activity held by AdManager, forwards its banner callbacks to the
 * mediation listener, sets the ad unit from the page string and starts a load. The view lives in
 * mMoPubView until onDestroy destroys it and clears the field, while pause and resume only log.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class CustomMopubBanner implements CustomEventBanner {

	/**
	 * Null before the first request and after onDestroy; each request replaces it with a new view.
	 */
	private MoPubView mMoPubView;
	
	public CustomMopubBanner() {
		log("instance created for Mopub Banner....");
	}
	
	@Override
	public void onPause() {
		log("onPause...");
	}

	@Override
	public void onResume() {
		log("onResume...");
	}

	@Override
	public void onDestroy() {
		log("onDestroy...");
		
		if (mMoPubView != null) {

			mMoPubView.destroy();
			mMoPubView = null;
		}
	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener, String page, AdSize size, MediationAdRequest request, Bundle extras) {

		log("requestBannerAd:  network: Mopub ");

		mMoPubView = new MoPubView(AdManager.instance().getActivity());

		mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView banner) {
				listener.onAdLoaded(banner);
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				// The MoPub error code is dropped, and every failure reports the same fixed code.
				listener.onAdFailedToLoad(3);
			}

			@Override
			public void onBannerClicked(MoPubView banner) {
				// A click is reported to the listener as both a click and an open, in that order.
				listener.onAdClicked();
				listener.onAdOpened();
			}

			@Override
			public void onBannerExpanded(MoPubView banner) {
				listener.onAdOpened();
			}

			@Override
			public void onBannerCollapsed(MoPubView banner) {
				listener.onAdClosed();
			}
		});

		mMoPubView.setAdUnitId(page);

		mMoPubView.loadAd();
	}

	private void log(String message) {
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
	}
}
