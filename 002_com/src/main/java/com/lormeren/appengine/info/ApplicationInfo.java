/*
 * What the engine knows about the application. The values come from the application's manifest:
 * meta-data AppIdentifier (else the package name), GameName (else the application label),
 * IronSourceKey, AmazonApplicationId and LoadOnlyOnBoard, and the version name. The app is a
 * Unity app when its Application class lives in com.unity3d.player.
 */
package com.lormeren.appengine.info;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lormeren.appengine.utils.SharedPreferenceHandler;
import com.lormeren.appengine.AppEngine;

/**
 * A lazily created singleton whose getters read the manifest again on each call through the
 * Application held by AppEngine, so AppEngine must have its Application before any getter runs.
 */
public class ApplicationInfo {

    /**
     * Created on the first getInstance call; the method is synchronized so that concurrent first
     * calls share one instance.
     */
    private static ApplicationInfo instance;

    /**
     * Held as the array passed in, not a copy, so later changes the caller makes to that array
     * show here.
     */
    private byte[] applicationKey;

    public static synchronized ApplicationInfo getInstance() {
        if (instance == null) {
            instance = new ApplicationInfo();
        }
        return instance;
    }

    public void configApplicationKey(byte[] applicationKey) {
        this.applicationKey = applicationKey;
    }

    public String getAppIdentifier() {
        String identifier = metaData().getString("AppIdentifier");
        // Falls back to the package name when no AppIdentifier string is in the meta-data.
        return identifier != null ? identifier : application().getPackageName();
    }

    public String getGameName() {
        String gameName = metaData().getString("GameName");
        // Falls back to the label from the manifest, turned into text with String.valueOf.
        return gameName != null ? gameName : String.valueOf(application().getApplicationInfo().loadLabel(application().getPackageManager()));
    }

    public String getAppVersion() {
        try {
            String versionName = application().getPackageManager().getPackageInfo(application().getPackageName(), 0).versionName;
            // A missing version name or an unknown package both give "", so callers never receive
            // null.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isLoadOnlyOnBoard() {
        // False unless the manifest sets LoadOnlyOnBoard to true.
        return metaData().getBoolean("LoadOnlyOnBoard", false);
    }

    public boolean isUnityApp() {
        return application().getClass().getName().startsWith("com.unity3d.player.");
    }

    public void saveLastVersionConfigurated() {
        // Records the current version name under last_version_configurated in the default shared
        // preferences.
        new SharedPreferenceHandler().saveStr("last_version_configurated", getAppVersion());
    }

    public String getIronSourceKey() {
        return metaData().getString("IronSourceKey", "");
    }

    public String getAmazonApplicationId() {
        return metaData().getString("AmazonApplicationId", "");
    }

    private Application application() {
        return AppEngine.instance().getApplication();
    }

    private Bundle metaData() {
        try {
            Bundle metaData = application().getPackageManager().getApplicationInfo(application().getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An empty Bundle instead of null lets every getter apply its own default without a
            // null check.
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
