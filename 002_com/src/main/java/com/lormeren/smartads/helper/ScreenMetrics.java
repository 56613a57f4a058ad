package com.lormeren.smartads.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen measures shared by both SmartAds generations.
 */
public class ScreenMetrics {

	/**
	 * A large or extra-large screen layout counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Diagonal in inches from pixel counts and physical dpi, rounded to one decimal (AdManager's formula).
	 */
	public static double screenSizeInInches(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		return Math.round(Math.sqrt(x + y) * 10.0) / 10.0;
	}
}
