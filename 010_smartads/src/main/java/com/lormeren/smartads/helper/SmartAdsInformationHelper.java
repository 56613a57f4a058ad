/*
 * Keeps one lazily created shared instance that routes the library's log messages and reports the
 * host app's version name, the default locale's country and the current time as text. Every
 * message reaches SCLogger, and the local Logger also prints it only after setLogEnabled(true).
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
    private static SmartAdsInformationHelper instance;
    private boolean logEnabled = false;
    /**
     * Tagged with the library name, so its output is grouped under the same name given to
     * SCLogger.
     */
    private Logger logger = Logger.getLogger(getLibName());

    public static SmartAdsInformationHelper instance() {
        if (instance == null) {
            instance = new SmartAdsInformationHelper();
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
        if (this.logEnabled) {
            this.logger.debugForced(msg);
        }

        // Runs whatever logEnabled is, so turning local logging off does not silence the SCLogger
        // copy.
        SCLogger.instance().log(getLibName(), msg);
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public String getAppVersion(Context context) {
        String result = "";

        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    0);
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String today() {
        // Pattern gives two-digit day, month and year, then 24-hour time with seconds, in the
        // device's default time zone.
        return DateFormat.format("dd.MM.yy HH:mm:ss",
                new Date(System.currentTimeMillis())).toString();
    }

}
