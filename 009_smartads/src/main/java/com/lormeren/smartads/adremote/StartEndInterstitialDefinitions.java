package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.BannerData;

/**
 * A match start or match end interstitial slot.
 */
public class StartEndInterstitialDefinitions extends AdDefinitions {

	StartEndInterstitialDefinitions(BannerData banner, String country) {
		super(banner, country);
	}
}
