package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.BannerData;
import com.lormeren.smartads.adremote.data.TagData;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.adremote.data.Types;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad slot of the model: the slot's tag row for the device country (the first row when no row
 * names the country). A slot that the configuration lacks, or that has no row, is inactive.
 */
public class AdDefinitions {

	private boolean active;
	private Types.BannerType bannerType;
	private TagData tag;

	AdDefinitions(BannerData banner, String country) {
		if (banner != null) {
			bannerType = banner.getBannerType();
			for (TagData t : banner.getTags()) {
				if (tag == null || (country != null && country.equalsIgnoreCase(t.getCountryISO2()))) {
					tag = t;
				}
			}
			active = banner.isActive() && tag != null;
		} else {
			bannerType = Types.BannerType.BANNER_TYPE_NONE;
		}
	}

	public boolean isActive() {
		return active;
	}

	public List<TagValueData> getTags() {
		return tag != null ? tag.getTagValueList() : new ArrayList<TagValueData>();
	}

	public Types.BannerType getBannerType() {
		return bannerType;
	}

	/** The TagCriteriaType name, e.g. "TAG_CRITERIA_TYPE_TIME_IN_SECONDS". */
	public String getType() {
		return (tag != null && tag.getCriteriaType() != null ? tag.getCriteriaType() : Types.TagCriteriaType.TAG_CRITERIA_TYPE_NONE).name();
	}

	/** Seconds for a time criteria, a count of events otherwise. */
	public long getValue() {
		return tag != null ? tag.getCriteriaValue() : 0;
	}

	/** The BannerSizeType name, e.g. "BANNER_SIZE_TYPE_INTERSTITIAL". */
	public String getSize() {
		return (tag != null && tag.getBannerSize() != null ? tag.getBannerSize() : Types.BannerSizeType.BANNER_SIZE_TYPE_NONE).name();
	}

	public int getDisplayProbability() {
		return tag != null ? tag.getDisplayProbability() : 0;
	}

	/** Milliseconds between banner refreshes; 0 (no refresh) unless the criteria is a time. */
	public long getRefreshInterval() {
		if (tag != null && tag.getCriteriaType() == Types.TagCriteriaType.TAG_CRITERIA_TYPE_TIME_IN_SECONDS) {
			return tag.getCriteriaValue() * 1000L;
		}
		return 0;
	}
}
