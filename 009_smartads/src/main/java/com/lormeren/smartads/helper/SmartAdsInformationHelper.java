/*
 * Provides library-wide helpers through a lazily created shared instance: logging, the library
 * name and version, the host app's version name, the device country and a timestamp.
 */
package com.lormeren.smartads.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.lormeren.logger.Logger;
import com.lormeren.smartconsole.SCLogger;

import java.util.Date;
import java.util.Locale;

public class SmartAdsInformationHelper {
    static private SmartAdsInformationHelper instance;
    private boolean logEnabled = false;
    private Logger logger = null;

    public SmartAdsInformationHelper() {
        logger = Logger.getLogger(getLibName());
    }

    /**
     * The instance is created on the first call and reused afterwards, so its Logger is bound to
     * getLibName once.
     */
    public static SmartAdsInformationHelper instance() {
        if (instance == null) {
            instance = new SmartAdsInformationHelper();
        }

        return instance;
    }

    public static String getLibName(){
        return "com.lormeren.smartads";
    }

    public static String getLibVersion() {
        return "1.5.8";
    }

    /**
     * Every message goes to SCLogger under the library name. It also goes to the Logger through
     * debugForced, but only after setLogEnabled(true).
     */
    public void log(String log){
        if (logEnabled) {
            logger.debugForced(log);
        }
        SCLogger.instance().log(getLibName(), log);
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    /**
     * Returns an empty string, after printing the stack trace, if the package manager cannot find
     * the calling package.
     */
    public String getAppVersion(Context context){
        PackageInfo childInfo;
        String versionName = "";

        try {
            childInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = childInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns the default locale's country code, which is an empty string when the locale has no
     * country.
     */
    public String getCountry(){
        return Locale.getDefault().getCountry();
    }

    /**
     * Formats the time as two-digit day, month and year plus 24-hour time, in the device's default
     * time zone.
     */
    public String today(){
        return DateFormat.format("dd.MM.yy HH:mm:ss", new Date(System.currentTimeMillis())).toString();
    }
}
