/*
 * Lazily created singleton that holds a Logger named after the library and passes debug messages
 * to it only when logging has been switched on. GamesApplication logs every lifecycle event
 * through it, so that output stays silent until setLogEnabled(true) is called.
 */
package com.lormeren.gamesapplication.helper;

import com.lormeren.logger.Logger;

public class GamesApplicationInformationHelper {

    /**
     * Singleton
     */
    private static GamesApplicationInformationHelper instance = null;

    public static GamesApplicationInformationHelper instance() {
        if (instance == null)
            instance = new GamesApplicationInformationHelper();
        return instance;
    }

    /** Variables **/
    private Logger logger;
    /**
     * Off by default; because the instance is shared, toggling it affects all later log calls.
     */
    private boolean logEnabled = false;

    /** Constructor **/
    GamesApplicationInformationHelper() {
        logger = Logger.getLogger(getLibName());
    }

    /** Public **/
    public static String getLibName() { return "com.lormeren.gamesapplication"; }
    public static String getLibVersion() { return "1.1.2"; }

    public void log(String message) {
        if (logEnabled)
            logger.debugForced(message);
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }
}
