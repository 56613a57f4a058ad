/*
 * Holds a lazily created shared instance whose log prints each message to standard output, plus
 * static getters returning the library's name and version strings.
 */
package com.lormeren.smartads.mediation;

public class MediationInformationHelper {

	private static MediationInformationHelper instance;
	public static MediationInformationHelper instance()
	{
		if (instance == null)
		{
			instance = new MediationInformationHelper();
		}
		return instance;
	}

	public static String getLibName()
	{
		// CONSTANT, DO NOT CHANGE THIS VALUE
		return "com.lormeren.smartads";
	}

	public static String getLibVersion()
	{
		return "1.6.1";
	}
	
	public void log(String message)
	{
		System.out.println(message);
	}
}
