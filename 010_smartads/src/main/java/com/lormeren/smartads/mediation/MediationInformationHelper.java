/*
 * Gives a lazily created shared instance with the same library name and version strings as
 * SmartAdsInformationHelper.
 */
package com.lormeren.smartads.mediation;

public class MediationInformationHelper {
    private static MediationInformationHelper instance;

    public static MediationInformationHelper instance() {
        if (instance == null) {
            instance = new MediationInformationHelper();
        }

        return instance;
    }

    public static String getLibName() {
        return "com.lormeren.smartads";
    }

    public static String getLibVersion() {
        return "1.6.0";
    }

    public void log(String msg) {
        // No enable flag here: every message always goes to standard output.
        System.out.println(msg);
    }
}
