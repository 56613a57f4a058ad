/*
 * Keeps a registry of loggers keyed by library name and writes debug lines to logcat. The tag is
 * the library name, followed by the version when one is given.
 */
package com.lormeren.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-library logger of the older libraries. create() registers a library's logger, getLogger()
 * returns it (creating it when needed). debug() prints only while the host app is debuggable;
 * debugForced() always prints.
 */
public class Logger {

	/**
	 * Shared by all threads; create and getLogger are synchronized around it, and a second create
	 * for the same name replaces the registered logger.
	 */
	private static final Map<String, Logger> loggers = new HashMap<>();

	private final String libName;
	private final String libVersion;
	/**
	 * Set only by create, so a logger made by getLogger keeps false and its debug prints nothing.
	 */
	private boolean debugEnabled;

	private Logger(String libName, String libVersion) {
		this.libName = libName;
		this.libVersion = libVersion;
	}

	public static synchronized Logger create(Context context, String libName) {
		return create(context, libName, null);
	}

	public static synchronized Logger create(Context context, String libName, String libVersion) {
		Logger logger = new Logger(libName, libVersion);
		// A null context counts as not debuggable.
		logger.debugEnabled = isApplicationInDebugMode(context);
		loggers.put(libName, logger);
		return logger;
	}

	public static synchronized Logger getLogger(String libName) {
		Logger logger = loggers.get(libName);
		if (logger == null) {
			logger = new Logger(libName, null);
			loggers.put(libName, logger);
		}
		return logger;
	}

	public static boolean isApplicationInDebugMode(Context context) {
		return context != null
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public void debug(String text) {
		if (debugEnabled) {
			debugForced(text);
		}
	}

	public void debugForced(String text) {
		// The tag is the name alone, or the name and version joined by a space; null text prints
		// as "null".
		Log.d(libVersion == null ? libName : libName + " " + libVersion, String.valueOf(text));
	}
}
