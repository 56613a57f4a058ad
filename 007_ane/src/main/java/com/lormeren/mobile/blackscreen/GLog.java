package com.lormeren.mobile.blackscreen;

import android.util.Log;

/**
 * Log of the blackscreen extension.
 */
public class GLog {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
