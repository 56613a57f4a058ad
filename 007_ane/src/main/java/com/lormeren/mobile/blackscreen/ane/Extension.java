/*
 * Serves as the AIR native extension entry point: it logs lifecycle events and lazily builds a
 * single ExtensionContext, which every createContext call returns regardless of contextType.
 */
package com.lormeren.mobile.blackscreen.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.lormeren.mobile.blackscreen.GLog;

public class Extension implements FREExtension {
	private static final String TAG = Extension.class.getName();
	public static final String VERSION = "1.0.0";
	
	/**
	 * Stays null until the first createContext call; dispose leaves it set.
	 */
	private ExtensionContext context;
	
	/**
	 * @See {@link com.adobe.fre.FREExtension#initialize()}
	 * */
	@Override
	public void initialize() {
		GLog.i(TAG, "Initializing - version: " + VERSION);
	}
	
	/**
	 * @See {@link com.adobe.fre.FREExtension#createContext(String)}
	 * */
	@Override
	public FREContext createContext(String contextType) {
		GLog.i(TAG, "Creating context");
		if (context == null) {
			context = new ExtensionContext();
		}
		return context;
	}

	/**
	 * @See {@link com.adobe.fre.FREExtension#dispose()}
	 * */
	@Override
	public void dispose() {
		GLog.i(TAG, "Disposing extension");
	}
}
