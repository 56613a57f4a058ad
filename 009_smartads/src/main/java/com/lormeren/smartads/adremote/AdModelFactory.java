package com.lormeren.smartads.adremote;

import android.app.Activity;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import org.json.JSONException;

/**
 * Builds the AdModel for the device country, from the configuration the server sent or, when none
 * came, from the app's raw smart_ads_default_configuration (the same json the server sends).
 * Returns null when there is neither.
 */
public class AdModelFactory {

	public static AdModel createFromDefault(Activity activity) {
		int id = activity.getResources().getIdentifier("smart_ads_default_configuration", "raw", activity.getPackageName());
		if (id == 0) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) no smart_ads_default_configuration raw file", AdModelFactory.class.getName()));
			return null;
		}

		try {
			return createFromJson(new BannerConfigurationData(AdManager.readRawTextFile(activity, id)));
		} catch (JSONException | RuntimeException e) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) invalid default configuration: %s", AdModelFactory.class.getName(), e));
			return null;
		}
	}

	public static AdModel createFromJson(BannerConfigurationData data) {
		return new AdModel(data, SmartAdsInformationHelper.getCountry());
	}
}
