// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). No Firebase
// server is reached: the logged events are kept in LOGGED (name and parameters) and the user
// properties in USER_PROPERTIES.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores event and user property names and values unchecked, unlike Firebase, which drops those
 * that break its length and character rules.
 */
public final class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> LOGGED = new ArrayList<>();
    public static final Map<String, String> USER_PROPERTIES = new HashMap<>();
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        LOGGED.add(new Pair<>(name, params));
    }

    public void setUserProperty(String name, String value) {
        USER_PROPERTIES.put(name, value);
    }

    public static class Event {
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
    }

    public static class Param {
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        public static final String QUANTITY = "quantity";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
    }
}
