/*
 * Holds the enums used by the ad configuration. TagData resolves TagCriteriaType and
 * BannerSizeType by adding a prefix to a JSON string and calling valueOf.
 */
package com.lormeren.smartads.adremote.data;

public class Types {

	public enum BannerType{
	    BANNER_TYPE_NONE,
	    BANNER_TYPE_STANDARD,
	    BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME,
	    BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART,
	    BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND,
	    BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART,
	    BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND,
	    BANNER_TYPE_MEDIUM_RECTANGLE
	};

	public enum TagsGroupType{
	    TAGS_GROUP_TYPE_TAG,
	    TAGS_GROUP_TYPE_MENU,
	    TAGS_GROUP_TYPE_INGAME_SP,
		TAGS_GROUP_TYPE_INGAME_MP
	};

	/**
	 * The names after TAG_CRITERIA_TYPE_ must match the criteriaType strings exactly, case
	 * included.
	 */
	public enum TagCriteriaType{
	    TAG_CRITERIA_TYPE_NONE,
	    TAG_CRITERIA_TYPE_TIME_IN_SECONDS,
		TAG_CRITERIA_TYPE_TOTAL_ITERATIONS
	};

	/**
	 * The part after BANNER_SIZE_TYPE_ is matched against the bannerSize string, so the lowercase
	 * x in 300_x_250 matters.
	 */
	public enum BannerSizeType{
	    BANNER_SIZE_TYPE_NONE,
	    BANNER_SIZE_TYPE_INTERSTITIAL,
	    BANNER_SIZE_TYPE_SIZE_300_x_250,
		BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED
	};

	public enum NetworkType{
	    NETWORK_TYPE_NONE,
	    NETWORK_TYPE_ADX,
		NETWORK_TYPE_ADMOB
	};
}
