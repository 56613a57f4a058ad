/*
 * Supplies the library's name and version, a log call, and small device and app facts. instance()
 * creates one shared helper on first use, and the constructor names its Logger after getLibName().
 * log always forwards text to SCLogger under the library name. It also writes to the Logger, but
 * only after setLogEnabled(true).
 */
package com.lormeren.smartads.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.lormeren.logger.Logger;
import com.lormeren.smartconsole.SCLogger;

import java.util.Date;
import java.util.Locale;

public class SmartAdsInformationHelper {
	
	/**
	 * Created on the first call to instance() and returned unchanged by every later call.
	 */
	private static SmartAdsInformationHelper instance;
	
	private Logger logger;
	/**
	 * False by default, so log() reaches only SCLogger until setLogEnabled(true) is called.
	 */
	private boolean logEnabled = false;
	
	public static SmartAdsInformationHelper instance() {
		if (instance == null) {
			instance = new SmartAdsInformationHelper();
		}
		
		return instance;
	}
	
	public SmartAdsInformationHelper() {
		logger = Logger.getLogger(getLibName());
	}

	/***
	 * Method to get the current version of the lib
	 */
	public static String getLibVersion() {
		return "1.6.1";
	}
	
	public static String getLibName() {
		return "com.lormeren.smartads";
	}
	
	public void log(String text) {
		if (logEnabled) {
			logger.debugForced(text);
		}
		SCLogger.instance().log(SmartAdsInformationHelper.getLibName(), text);
	}
	
	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
	}
	
	/**
	 * Get app version
	 */
	public static String getAppVersion(Context context) {
		// Flag 0 asks only for basic package info; versionName is read from this app's own
		// package.
		try {
			String appVersion = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return appVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package manager reports NameNotFoundException for this app's
		// package; callers then get an empty string.
		return "";
	}
	
	/**
	 * Get current country
	 */
	public static String getCountry(){
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * Get current date
	 */
	public String today(){
		// Formats the current time as two-digit day, month and year separated by dots, then
		// 24-hour hours, minutes and seconds.
		return DateFormat.format("dd.MM.yy HH:mm:ss", new Date(System.currentTimeMillis())).toString();
	}
}
