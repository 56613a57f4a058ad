/*
 * Keeps billing-library state in one lazily created instance, holding a log switch and a logger
 * named after the library. Calls to log are dropped until setLogEnabled(true) is called, because
 * logging starts off. The static name and version accessors need no instance, while the other
 * methods report the app version, the default-locale country and the current time as text.
 */
package com.lormeren.billing.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.lormeren.logger.Logger;

import java.util.Date;
import java.util.Locale;

public class BillingInformationHelper {

    /**
     * Starts false, so log drops every message until setLogEnabled(true) is called.
     */
    private boolean logEnabled = false;

    private Logger logger;

    private static BillingInformationHelper instance;

    private BillingInformationHelper() {
        // getLibName is static, so the logger's name is available while the constructor runs.
        logger = Logger.getLogger(getLibName());
    }

    /**
     * Creates the helper on the first call and returns that same object on every later call.
     */
    public static BillingInformationHelper instance() {
        if (instance == null) {
            instance = new BillingInformationHelper();
        }
        return instance;
    }

    public static String getLibName() {
        return "com.lormeren.billing";
    }

    public static String getLibVersion() {
        return "1.1.1";
    }

    public void log(String str) {
        if (logEnabled) {
            logger.debugForced(str);
        }
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public String getAppVersion(Context context) {
        // Stays empty if the package lookup fails, so callers get an empty string rather than
        // null.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String today(){
        // The pattern gives a two-digit day, month and year, then the time on a 24-hour clock.
        return DateFormat.format("dd.MM.yy HH:mm:ss", new Date(System.currentTimeMillis())).toString();
    }
}
