package com.lormeren.smartads;

/**
 * Where a banner or medium rect sits on the screen. The properties file names these constants.
 */
public enum SmartBannerPosition {
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	MIDDLE_LEFT,
	MIDDLE_CENTER,
	MIDDLE_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT
}
