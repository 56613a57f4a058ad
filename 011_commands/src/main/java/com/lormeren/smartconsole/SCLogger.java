package com.lormeren.smartconsole;

import android.util.Log;

import com.lormeren.smartconsole.commands.SCCommandType;

/**
 * The SmartConsole log: every library sends its log lines here, tagged with the library's name,
 * as CONSOLE_LOG commands.
 */
public class SCLogger {

	private static SCLogger instance;

	public static synchronized SCLogger instance() {
		if (instance == null) {
			instance = new SCLogger();
		}
		return instance;
	}

	public void log(String libName, String text) {
		Log.v("SmartConsole", SCCommandType.CONSOLE_LOG.rawValue() + " [" + libName + "] " + text);
	}
}
