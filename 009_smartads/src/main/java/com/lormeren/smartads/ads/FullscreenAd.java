/*
 * Forwards each call for one fullscreen slot to the SmartAdsManager singleton by id. A flag fixed
 * at construction chooses the manager's interstitial methods or its fullscreen-ad methods. Every
 * method repeats the same two-way branch, so an added operation needs a counterpart in both
 * families.
 */
package com.lormeren.smartads.ads;

import android.app.Activity;

import com.lormeren.smartads.SmartAdsManager;
import com.lormeren.smartads.adremote.data.Types;

/**
 * An interstitial or fullscreen ad of the inventory, by its SmartAdsManager handle: the
 * INTERSTITIAL size is a SmartInterstitial, every other size a SmartFullscreenAd.
 */
public class FullscreenAd {

	private final int id;
	/**
	 * True only when the size given is BANNER_SIZE_TYPE_INTERSTITIAL. Any other size, including
	 * null because the test uses ==, routes every call to the fullscreen-ad methods.
	 */
	private final boolean interstitial;

	public FullscreenAd(int id, Types.BannerSizeType size) {
		this.id = id;
		this.interstitial = size == Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL;
	}

	public void setActivity(Activity activity) {
		if (interstitial) {
			SmartAdsManager.instance().setInterstitialActivity(activity, id);
		} else {
			SmartAdsManager.instance().setFullscreenAdActivity(activity, id);
		}
	}

	public void show() {
		if (interstitial) {
			SmartAdsManager.instance().showInterstitial(id);
		} else {
			SmartAdsManager.instance().showFullscreenAd(id);
		}
	}

	/**
	 * Uses the manager's registerEventAndTryToShow call instead of its plain show call; the branch
	 * is the same as in show.
	 */
	public void registerEventAndTryToShow() {
		if (interstitial) {
			SmartAdsManager.instance().registerEventAndTryToShowInterstitial(id);
		} else {
			SmartAdsManager.instance().registerEventAndTryToShowFullscreenAd(id);
		}
	}

	public void pause() {
		if (interstitial) {
			SmartAdsManager.instance().pauseInterstitial(id);
		} else {
			SmartAdsManager.instance().pauseFullscreenAd(id);
		}
	}

	public void resume() {
		if (interstitial) {
			SmartAdsManager.instance().resumeInterstitial(id);
		} else {
			SmartAdsManager.instance().resumeFullscreenAd(id);
		}
	}

	public void destroy() {
		if (interstitial) {
			SmartAdsManager.instance().destroyInterstitial(id);
		} else {
			SmartAdsManager.instance().destroyFullscreenAd(id);
		}
	}
}
