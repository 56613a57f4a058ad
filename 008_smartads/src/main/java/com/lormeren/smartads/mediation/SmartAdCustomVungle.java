package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Interstitial custom event for Vungle. The class is also the Vungle event listener and bridges
 * those events to the mediation listener.
 */
public class SmartAdCustomVungle implements CustomEventInterstitial, EventListener {

	private VunglePub vungle;
	private CustomEventInterstitialListener listener;

	public SmartAdCustomVungle() {
		log("instance created....");

		// The same VunglePub.getInstance() object serves every request and lifecycle call.
		vungle = VunglePub.getInstance();
	}

	@Override
	public void onPause() {
		log("onPause...");

		vungle.onPause();
	}

	@Override
	public void onResume() {
		log("onResume...");

		vungle.onResume();
	}

	@Override
	public void onDestroy() {
		log("onDestroy...");

		vungle.removeEventListeners(this);
		listener = null;
	}

	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String id, MediationAdRequest request, Bundle extras)
	{
		log("requestInterstitialAd: Vungle");

		this.listener = listener;
		// No load is started here. onAdLoaded is sent at once when an ad is already playable,
		// otherwise from onAdPlayableChanged(true).
		vungle.init(AdManager.instance().getActivity(), id);
		vungle.setEventListeners(this);

		if (vungle.isAdPlayable()) {
			listener.onAdLoaded();
		}
	}

	@Override
	public void showInterstitial() {

		log("showInterstitial...");

		if (vungle.isAdPlayable()) {

			log("VunglePub ad will be played...");

			// An optional object to configure the current play.
			AdConfig overridenAdConfig = new AdConfig();

			// Set to true to enable incentivized ads
			overridenAdConfig.setIncentivized(true);

			// Set to true to enable sound during the ad, false to start the ad
			// muted
			overridenAdConfig.setSoundEnabled(true);

			// Plays the video
			vungle.playAd(overridenAdConfig);

		} else {

			// Not playable: a failure is reported, then a close, in that order. Before any
			// request, listener is null and nothing is sent.
			if (listener != null) {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
				listener.onAdClosed();
			}
		}
	}

	private void log(String message) {
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
	}

	@Override
	public void onAdEnd(boolean wasSuccessfulView) {
		log("onAdEnd: " + wasSuccessfulView);

		// Each Vungle event reaches the listener only through runOnUiThread on the AdManager
		// activity.
		AdManager.instance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// listener stays null until requestInterstitialAd runs.
				if (listener != null)
				{
					listener.onAdClosed();
				}
			}
		});
	}

	@Override
	public void onAdStart() {
		log("onAdStart...");

		AdManager.instance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The ad has begun playing.
				if (listener != null)
				{
					listener.onAdOpened();
				}
			}
		});
	}

	@Override
	public void onAdUnavailable(String reason) {
		// An unavailable ad is reported with the same internal error code as an unplayable show.
		log("onAdUnabailable: " + reason);

		AdManager.instance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (listener != null)
				{
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
				}
			}
		});
	}

	@Override
	public void onAdPlayableChanged(final boolean isPlayable) {
		log("onAdPlayableChange: " + isPlayable);

		AdManager.instance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The ad has become available or un-available to be played.
				if (isPlayable) {
					if (listener != null)
					{
						listener.onAdLoaded();
					}
				}
			}
		});
	}

	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
		// Logged only. Completion and watch time are not forwarded to the listener.
		log("onVideoView: " + isCompletedView + ", " + watchedMillis + ", " + videoDurationMillis);

		// The end-user has watched the ad, from (0) to (videoDurationMillis)
		// isCompletedView is true if the ad is watched seamlessly to the end,
		// false otherwise
	}

}
