/*
 * Sorts each BannerData into one slot field by its banner type, and for standard banners by its
 * tags group as well. A later entry of the same kind replaces an earlier one. Parameters come from
 * one ParameterData row, picked by country the same way AdDefinitions picks a tag row. The typed
 * getters read that list through parameter() and fall back to defaults. The model is built once in
 * the constructor and only read afterwards.
 */
package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.BannerData;
import com.lormeren.smartads.adremote.data.ParameterAttributeData;
import com.lormeren.smartads.adremote.data.ParameterData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad configuration for this device's country: one definition per ad slot, and the country's
 * parameters. Slots the configuration lacks are inactive. Fat finger and the cascade retry times
 * are parameters too ("fat_finger_enabled", "fat_finger_probability",
 * "cascade_retry_in_wifi_interval_in_sec", "cascade_retry_in_cellular_interval_in_sec").
 */
public class AdModel {

	/**
	 * Every slot starts as an inactive definition, so its getter never returns null, even when the
	 * configuration lacks that slot.
	 */
	private AdDefinitions bannerInGameSp = new AdDefinitions(null, null);
	private AdDefinitions bannerInGameMp = new AdDefinitions(null, null);
	private AdDefinitions bannerMenu = new AdDefinitions(null, null);
	private AdDefinitions inGameInterstitial = new AdDefinitions(null, null);
	private StartEndInterstitialDefinitions matchStartSinglePlayer = new StartEndInterstitialDefinitions(null, null);
	private StartEndInterstitialDefinitions matchEndSinglePlayer = new StartEndInterstitialDefinitions(null, null);
	private StartEndInterstitialDefinitions matchStartMultiplayer = new StartEndInterstitialDefinitions(null, null);
	private StartEndInterstitialDefinitions matchEndMultiplayer = new StartEndInterstitialDefinitions(null, null);
	private AdDefinitions mediumRectangle = new AdDefinitions(null, null);
	private List<Attribute> parameters = new ArrayList<Attribute>();
	private boolean intranetEnvironmentIsQA;

	AdModel(BannerConfigurationData data, String country) {
		// The comparison ignores case, and a null environment gives false.
		intranetEnvironmentIsQA = "QA".equalsIgnoreCase(data.getEnvironment());

		// A null banners list is treated as empty.
		for (BannerData banner : data.getBanners() != null ? data.getBanners() : new ArrayList<BannerData>()) {
			switch (banner.getBannerType()) {
				case BANNER_TYPE_STANDARD:
					switch (banner.getTagsGroupType()) {
						case TAGS_GROUP_TYPE_MENU:
							bannerMenu = new AdDefinitions(banner, country);
							break;
						case TAGS_GROUP_TYPE_INGAME_MP:
							bannerInGameMp = new AdDefinitions(banner, country);
							break;
						// Any tags group other than MENU or INGAME_MP goes to the single player
						// in-game banner. That includes INGAME_SP and the TAG group that
						// BannerData uses when tagsGroupType is missing.
						default:
							bannerInGameSp = new AdDefinitions(banner, country);
							break;
					}
					break;
				case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
					inGameInterstitial = new AdDefinitions(banner, country);
					break;
				case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
					matchStartSinglePlayer = new StartEndInterstitialDefinitions(banner, country);
					break;
				case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
					matchEndSinglePlayer = new StartEndInterstitialDefinitions(banner, country);
					break;
				case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
					matchStartMultiplayer = new StartEndInterstitialDefinitions(banner, country);
					break;
				case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
					matchEndMultiplayer = new StartEndInterstitialDefinitions(banner, country);
					break;
				case BANNER_TYPE_MEDIUM_RECTANGLE:
					mediumRectangle = new AdDefinitions(banner, country);
					break;
				// Banner types with no slot are ignored.
				default:
					break;
			}
		}

		ParameterData countryParameters = null;
		for (ParameterData p : data.getParameters() != null ? data.getParameters() : new ArrayList<ParameterData>()) {
			// The first row is the fallback, and a later row replaces it only when its country
			// matches. With rows US, FR, DE and country "fr", FR wins; with country "it", or a
			// null country, US stays.
			if (countryParameters == null || (country != null && country.equalsIgnoreCase(p.getCountryISO2()))) {
				countryParameters = p;
			}
		}
		if (countryParameters != null) {
			for (ParameterAttributeData a : countryParameters.getBannerAttributeConfig()) {
				parameters.add(a);
			}
		}
	}

	/**
	 * A linear, case-sensitive scan. The first attribute with the name wins, and null means the
	 * parameter is absent.
	 */
	private String parameter(String name) {
		for (Attribute a : parameters) {
			if (a.getAttribute().equals(name)) {
				return a.getValue();
			}
		}
		return null;
	}

	private int intParameter(String name, int defaultValue) {
		String value = parameter(name);
		// The value is trimmed before parsing, so " 30 " gives 30. The default is used only when
		// the parameter is absent; a non-numeric value throws NumberFormatException.
		return value != null ? Integer.parseInt(value.trim()) : defaultValue;
	}

	public boolean isFatFingerEnabled() {
		String value = parameter("fat_finger_enabled");
		// Only "1" or "true" in any case turn it on. A missing parameter or any other value gives
		// false.
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public int getFatFingerProbability() {
		return intParameter("fat_finger_probability", 0);
	}

	public int getCascadeRetryInWifiIntervalInSec() {
		// Defaults to 10 seconds on Wi-Fi; the cellular interval below defaults to 60.
		return intParameter("cascade_retry_in_wifi_interval_in_sec", 10);
	}

	public int getCascadeRetryInCellularIntervalInSec() {
		return intParameter("cascade_retry_in_cellular_interval_in_sec", 60);
	}

	public boolean isIntranetEnvironmentIsQA() {
		return intranetEnvironmentIsQA;
	}

	public List<Attribute> getParameters() {
		// The model's own list is returned, so changes a caller makes to it show up in later
		// parameter lookups.
		return parameters;
	}

	public AdDefinitions getBannerInGameSp() {
		return bannerInGameSp;
	}

	public AdDefinitions getBannerInGameMp() {
		return bannerInGameMp;
	}

	public AdDefinitions getBannerMenu() {
		return bannerMenu;
	}

	public AdDefinitions getInGameInterstitial() {
		return inGameInterstitial;
	}

	public StartEndInterstitialDefinitions getMatchStartSinglePlayer() {
		return matchStartSinglePlayer;
	}

	public StartEndInterstitialDefinitions getMatchEndSinglePlayer() {
		return matchEndSinglePlayer;
	}

	public StartEndInterstitialDefinitions getMatchStartMultiplayer() {
		return matchStartMultiplayer;
	}

	public StartEndInterstitialDefinitions getMatchEndMultiplayer() {
		return matchEndMultiplayer;
	}

	public AdDefinitions getMediumRectangle() {
		return mediumRectangle;
	}

	/**
	 * Writes the slots and parameters to the information helper's log.
	 */
	public void print() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) banner in game SP: %s %s, MP: %s %s, menu: %s %s", getClass().getName(),
				bannerInGameSp.isActive(), bannerInGameSp.getTags(), bannerInGameMp.isActive(), bannerInGameMp.getTags(), bannerMenu.isActive(), bannerMenu.getTags()));
		SmartAdsInformationHelper.instance().log(String.format("(%s) in game interstitial: %s %s %s %d, probability %d", getClass().getName(),
				inGameInterstitial.isActive(), inGameInterstitial.getTags(), inGameInterstitial.getType(), inGameInterstitial.getValue(), inGameInterstitial.getDisplayProbability()));
		SmartAdsInformationHelper.instance().log(String.format("(%s) match start/end SP: %s/%s, MP: %s/%s, medium rect: %s %s", getClass().getName(),
				matchStartSinglePlayer.isActive(), matchEndSinglePlayer.isActive(), matchStartMultiplayer.isActive(), matchEndMultiplayer.isActive(),
				mediumRectangle.isActive(), mediumRectangle.getTags()));
		for (Attribute a : parameters) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) parameter %s = %s", getClass().getName(), a.getAttribute(), a.getValue()));
		}
	}
}
