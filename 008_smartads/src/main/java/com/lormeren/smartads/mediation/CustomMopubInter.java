/*
 * Adapts a MoPub interstitial to the Google Mobile Ads custom event interstitial interface.
 * requestInterstitialAd stores the context and listener, builds a MoPubInterstitial for the page
 * ad unit on AdManager's activity, forwards its callbacks through the stored listener and starts
 * loading, and showInterstitial later displays it. onDestroy destroys the ad and nulls all three
 * fields, after which showInterstitial does nothing.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class CustomMopubInter implements CustomEventInterstitial {

	private MoPubInterstitial mMoPubInterstitial;
	private Context context;
	/**
	 * Read by the MoPub callbacks and by showInterstitial's guard; it is set on each request and
	 * cleared by onDestroy.
	 */
	private CustomEventInterstitialListener mListener;
	
	public CustomMopubInter()
	{
		log("instance created for Mopub Interstitial....");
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
		if (mMoPubInterstitial != null) {
			mMoPubInterstitial.destroy();
		}
		mMoPubInterstitial = null;
		context = null;
		mListener = null;
	}

	@Override
	public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String page, MediationAdRequest request, Bundle extras) {

		log("requestInterstitialAd:  network: Mopub ");

		this.context = context;
		this.mListener = listener;

		// The activity from AdManager is used rather than the passed context, and page serves as
		// the MoPub ad unit id.
		mMoPubInterstitial = new MoPubInterstitial(AdManager.instance().getActivity(), page);
		mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

			@Override
			public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
				mListener.onAdClosed();
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
				// All MoPub errors map to one fixed code.
				mListener.onAdFailedToLoad(3);
			}

			@Override
			public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
				mListener.onAdLoaded();
			}

			@Override
			public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
				mListener.onAdOpened();
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
				mListener.onAdClicked();
			}
		});

		mMoPubInterstitial.load();

	}

	@Override
	public void showInterstitial() {

		log("showInterstitial...");

		// If no request has run or onDestroy has cleared the state, the call returns without
		// showing anything or notifying the listener.
		if (mMoPubInterstitial == null) {
			return;
		}
		if (context == null) {
			return;
		}

		if (mListener == null) {
			return;
		}

		mMoPubInterstitial.show();
	}

	private void log(String message) {
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
	}

}
