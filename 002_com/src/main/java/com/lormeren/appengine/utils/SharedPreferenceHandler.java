/*
 * Reads and writes the application's default shared preferences (where consent tools also keep
 * the IABTCF_* keys). An absent key reads as "" or 0.
 */
package com.lormeren.appengine.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.appengine.AppEngine;

public class SharedPreferenceHandler {

    private final SharedPreferences prefs;

    public SharedPreferenceHandler() {
        prefs = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplicationContext());
    }

    public String getStr(String key) {
        return prefs.getString(key, "");
    }

    public void saveStr(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }
}
