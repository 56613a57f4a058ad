/*
 * Static getters return the custom events library's fixed name and version, needing no instance;
 * instance() lazily makes one shared object.
 */
package com.lormeren.customevents.helper;

public class CustomEventsInformationHelper {

    /**
     * Singleton
     */
    private static CustomEventsInformationHelper instance = null;

    public static CustomEventsInformationHelper instance() {
        // Created on the first call only.
        if (instance == null)
            instance = new CustomEventsInformationHelper();
        return instance;
    }

    /** Public **/
    public static String getLibName() { return "com.lormeren.customevents"; }
    public static String getLibVersion() { return "1.0.0"; }
}
