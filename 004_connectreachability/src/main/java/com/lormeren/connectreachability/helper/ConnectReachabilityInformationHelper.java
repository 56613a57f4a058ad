/*
 * Static getters give the library's fixed name and version without an instance; instance() lazily
 * makes one shared object.
 */
package com.lormeren.connectreachability.helper;

public class ConnectReachabilityInformationHelper {

    /**
     * Singleton
     */
    private static ConnectReachabilityInformationHelper instance = null;

    public static ConnectReachabilityInformationHelper instance() {
        // Only the first call creates it; later calls return the same one.
        if (instance == null)
            instance = new ConnectReachabilityInformationHelper();
        return instance;
    }

    /** Public **/
    public static String getLibName() { return "com.lormeren.connectreachability"; }
    public static String getLibVersion() { return "1.0.0"; }
}
